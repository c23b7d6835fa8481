package ru.calvelio.social.purchase

import androidx.activity.compose.setContent
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.calvelio.social.FreshDbRule
import ru.calvelio.social.MainActivity
import ru.calvelio.social.waitForText

// Temporary probe (PURCHASE-T): which dialog content never gets idle. Deleted after the run.
@RunWith(RobolectricTestRunner::class)
class PurchaseDebugTmpTest {
    @get:Rule(order = 0) val fresh = FreshDbRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private fun probe(name: String, content: @androidx.compose.runtime.Composable () -> Unit) {
        rule.runOnUiThread { rule.activity.setContent { content() } }
        val r = runCatching { rule.waitForText("PROBE", 3_000) }
        println("PROBE $name -> ${r.isSuccess}")
    }

    @Test fun probe() {
        androidx.test.espresso.IdlingPolicies.setMasterPolicyTimeout(4, java.util.concurrent.TimeUnit.SECONDS)
        probe("dialogBasic") { AlertDialog({}, { TextButton({}) { Text("ok") } }, title = { Text("PROBE") }, text = { androidx.compose.foundation.text.BasicTextField("", {}) }) }
        probe("dialogFilled") { AlertDialog({}, { TextButton({}) { Text("ok") } }, title = { Text("PROBE") }, text = { androidx.compose.material3.TextField("", {}) }) }
        probe("rawDialogField") { androidx.compose.ui.window.Dialog({}) { androidx.compose.foundation.layout.Column { Text("PROBE"); OutlinedTextField("", {}) } } }
        probe("dialogNoPlatformWidth") { AlertDialog({}, { TextButton({}) { Text("ok") } }, title = { Text("PROBE") }, text = { OutlinedTextField("", {}) }, properties = androidx.compose.ui.window.DialogProperties(usePlatformDefaultWidth = false)) }
        probe("dialogBasicStateField") { AlertDialog({}, { TextButton({}) { Text("ok") } }, title = { Text("PROBE") }, text = { androidx.compose.foundation.text.BasicTextField(androidx.compose.runtime.remember { androidx.compose.foundation.text.input.TextFieldState() }) }) }
        probe("popupField") { androidx.compose.ui.window.Popup { androidx.compose.foundation.layout.Column { Text("PROBE"); OutlinedTextField("", {}) } } }
        probe("dialogText2") { AlertDialog({}, { TextButton({}) { Text("ok") } }, text = { Text("PROBE") }) }
    }
}
