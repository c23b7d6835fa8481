/*
 * Enumerates settings dialog kinds, NONE included, as one closed set.
 */
package ru.calvelio.social.ui.screens

internal enum class SettingsDialog {
    NONE, DEV_CODE, DEVICE_CODE, DIAGNOSTICS, RESET_CREDITS, WIPE, REPORTS_INFO, FIO_EDIT, BACKUP, THEME, CONTACT, DEMO_DATA
}
