/*
 * Fixed developer links and mail address that the contact dialog uses for its button targets and
 * shown text.
 */
package ru.calvelio.social.ui.screens

object DeveloperContacts {
    const val VK_PROFILE_URL = "https://vk.ru/example_developer"
    const val VK_MESSAGE_URL = "https://vk.me/example_developer"
    const val EMAIL = "developer@mail.example"
    const val PRIVACY_URL = "https://privacy.example/social/privacy"
}
