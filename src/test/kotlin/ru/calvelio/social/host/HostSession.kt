package ru.calvelio.social.host

import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import ru.calvelio.social.appRule

/**
 * The one session the start runs (not a test: its name keeps Surefire away). The rule creates
 * SocialApp and launches MainActivity as a phone would (a Russian-language one, 2x density, on the
 * screen size of robolectric.properties); [Device] then plays the user's part.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "+ru-rRU-xhdpi")
class HostSession {

    /** Effects resume on the test thread (the main looper's), as on a device (see [appRule]). */
    @get:Rule
    val rule = appRule()

    @Test
    fun session() {
        Device(rule).run(CommandInput(System.`in`))
    }
}
