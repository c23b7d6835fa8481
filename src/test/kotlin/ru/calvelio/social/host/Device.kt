package ru.calvelio.social.host

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.Lifecycle
import androidx.test.espresso.Espresso
import androidx.test.espresso.IdlingRegistry
import androidx.test.espresso.IdlingResource
import androidx.test.ext.junit.rules.ActivityScenarioRule
import java.io.File
import java.io.PrintStream
import java.time.LocalDate
import java.time.chrono.IsoChronology
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeFormatterBuilder
import java.time.format.FormatStyle
import java.util.concurrent.TimeUnit
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import ru.calvelio.social.composeViews
import ru.calvelio.social.windowViews

/**
 * Plays the device and the user for the app that [rule] launched: reads one command a line
 * (`tap TEXT`, `type LABEL=TEXT`, `back`, `date YYYY-MM-DD`, `pick PATH`, `link URL`, `shot PATH`,
 * `quit`), and after each prints the texts on screen and the intents the app started.
 */
class Device(
    private val rule: AndroidComposeTestRule<*, out ComponentActivity>,
    private val out: PrintStream = System.out,
) {
    private class Failure(message: String) : Exception(message)
    private class Screen(val text: String, val loading: Boolean)
    private class Request(val intent: Intent, val code: Int)

    /** Activity-for-result requests not answered yet (open/create document…), oldest first. */
    private val requests = ArrayList<Request>()
    private var closed = false
    private var toasts = 0

    /**
     * ActivityScenario knows its activity by the launch intent; a link's onNewIntent replaces it
     * (setIntent), so the launch intent is put back whenever the activity may finish.
     */
    private lateinit var launchIntent: Intent

    /**
     * The rule's effects run on a test dispatcher that moves only with the main clock, and a list's
     * scroll action launches its animation there: performScrollTo and performScrollToNode would
     * wait for a scroll that never starts. Espresso asks this on each idle check, and it runs the
     * effects that are due, as Compose's own idling check runs the frames that are.
     */
    private val dueEffects = object : IdlingResource {
        override fun getName() = "due effects"

        override fun isIdleNow(): Boolean {
            rule.mainClock.advanceTimeBy(0)
            return true
        }

        override fun registerIdleTransitionCallback(callback: IdlingResource.ResourceCallback?) = Unit
    }

    fun run(input: CommandInput) {
        launchIntent = rule.activity.intent
        IdlingRegistry.getInstance().register(dueEffects)
        val launch = firstFrame()
        val screens = settle()
        // The first frame shows what a user sees at once (the loading screen) when it was not the
        // one the app settled on.
        val early = launch != null && launch.text.isNotEmpty() && launch.text != screens.first().text
        val shown = if (early) listOf(launch!!) + screens else screens
        report(shown, startedIntents().filterNot { it.component?.className == rule.activity.javaClass.name })
        while (!closed) {
            val line = input.readLine() ?: break
            val command = line.trim()
            if (command.isEmpty() || command.startsWith("#")) continue
            out.println("> $command")
            if (command == "quit") break
            try {
                execute(command)
            } catch (e: Throwable) {
                fail(e)
            }
            if (finishing()) close()
            if (closed) break
            val screens = try {
                settle()
            } catch (e: Throwable) {
                fail(e)
                continue
            }
            report(screens, startedIntents())
        }
        if (closed) {
            out.println("(приложение закрыто)")
        } else {
            rule.runOnUiThread { rule.activity.intent = launchIntent }
        }
    }

    private fun fail(e: Throwable) {
        if (e is Failure) {
            out.println("! ${e.message}")
        } else {
            out.println("! ошибка: $e")
            e.printStackTrace()
        }
    }

    private fun execute(command: String) {
        val word = command.substringBefore(' ')
        val arg = command.substringAfter(' ', "").trim()
        when (word) {
            "tap" -> tap(arg)
            "type" -> {
                if ('=' !in arg) throw Failure("type: нужно «type ПОЛЕ=ТЕКСТ»")
                type(arg.substringBefore('=').trim(), arg.substringAfter('='))
            }
            "back" -> back()
            "date" -> date(
                runCatching { LocalDate.parse(arg) }.getOrNull()
                    ?: throw Failure("date: нужно «date ГГГГ-ММ-ДД»")
            )
            "pick" -> pick(File(arg).absoluteFile)
            "link" -> link(arg)
            "shot" -> shot(File(arg).absoluteFile)
            else -> throw Failure("неизвестная команда «$word» (tap, type, back, date, pick, link, shot, quit)")
        }
    }

    // ---- commands ----

    private fun tap(text: String) {
        val frameworkWindows = windows().filter { composeViews(it).isEmpty() }.reversed()
        val top = windows().lastOrNull()
        if (top != null && top in frameworkWindows) {
            listOf(false, true).firstNotNullOfOrNull { findView(top, text, it) }?.let {
                it.performClick()
                return
            }
        }
        // A switch or check box is tapped by the mark the screen shows for it: ☐ (off) or ☑ (on).
        val matchers = if (text == "☐" || text == "☑") {
            listOf(SemanticsMatcher.expectValue(SemanticsProperties.ToggleableState, if (text == "☑") ToggleableState.On else ToggleableState.Off))
        } else {
            listOf(label(text, false), label(text, true))
        }
        val node = matchers.firstNotNullOfOrNull { find(it, true) }
            ?: matchers.firstNotNullOfOrNull { scrollTo(it, true) }
        if (node != null) return click(interaction(node, true))
        val view = listOf(false, true).firstNotNullOfOrNull { substring ->
            frameworkWindows.firstNotNullOfOrNull { findView(it, text, substring) }
        } ?: throw Failure("tap: «$text» нет на экране")
        view.performClick()
    }

    private fun type(fieldLabel: String, text: String) {
        val matchers = listOf(
            hasSetTextAction() and hasText(fieldLabel),
            hasSetTextAction() and hasText(fieldLabel, substring = true),
        )
        // In the merged tree a text field's node carries its label and placeholder as its Text.
        val node = matchers.firstNotNullOfOrNull { find(it, false) }
            ?: matchers.firstNotNullOfOrNull { scrollTo(it, false) }
            ?: throw Failure("type: поля «$fieldLabel» нет на экране")
        val field = interaction(node, false)
        runCatching { field.performScrollTo() }
        field.performTextReplacement(text)
    }

    private fun back() {
        val activity = rule.activity
        val current = activity.intent
        rule.runOnUiThread { activity.intent = launchIntent }
        Espresso.pressBackUnconditionally()
        idle()
        if (!finishing()) rule.runOnUiThread { activity.intent = current }
    }

    private fun finishing(): Boolean = runCatching {
        var finishing = false
        scenario().onActivity { finishing = it.isFinishing }
        finishing
    }.getOrDefault(true)

    private fun scenario() = (rule.activityRule as ActivityScenarioRule<*>).scenario

    /** The activity finished (Back on the first screen, wiping the data…): let it reach DESTROYED, as the rule expects. */
    private fun close() {
        closed = true
        runCatching { scenario().onActivity { it.intent = launchIntent } }
        val until = System.currentTimeMillis() + 10_000
        while (scenario().state != Lifecycle.State.DESTROYED && System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        }
    }

    /**
     * Answers the open date picker: a framework DatePickerDialog is set to [day] and confirmed; a
     * Material3 one is switched to text input, [day] typed and confirmed.
     */
    private fun date(day: LocalDate) {
        val dialog = ShadowDialog.getLatestDialog()
        if (dialog is DatePickerDialog && dialog.isShowing) {
            dialog.updateDate(day.year, day.monthValue - 1, day.dayOfMonth)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            return
        }
        val toInput = string("m3c_date_picker_switch_to_input_mode")
        find(hasContentDescription(toInput), true)?.let {
            interaction(it, true).performClick()
            idle()
        }
        val dateLabel = string("m3c_date_input_label")
        val field = find(hasSetTextAction() and hasText(dateLabel, substring = true), false)
            ?: throw Failure("date: выбор даты не открыт")
        // The input takes the digits of the locale's short date pattern, as Material3 reads it.
        val locale = rule.activity.resources.configuration.locales[0]
        val pattern = DateTimeFormatterBuilder.getLocalizedDateTimePattern(
            FormatStyle.SHORT, null, IsoChronology.INSTANCE, locale
        ).replace(Regex("[^dMy]"), "")
            .replace(Regex("d{1,2}"), "dd")
            .replace(Regex("M{1,2}"), "MM")
            .replace(Regex("y{1,4}"), "yyyy")
        interaction(field, false).performTextReplacement(day.format(DateTimeFormatter.ofPattern(pattern)))
        idle()
        // The dialog's confirm button is the last one it lays out.
        val root = rootOf(field)
        val confirm = nodes(hasClickAction() and isEnabled(), false).lastOrNull { rootOf(it) == root }
            ?: throw Failure("date: нет кнопки подтверждения")
        interaction(confirm, false).performClick()
    }

    private fun pick(file: File) {
        val request = requests.lastOrNull() ?: throw Failure("pick: приложение не просит файл")
        if (request.intent.action == Intent.ACTION_CREATE_DOCUMENT) {
            file.parentFile?.mkdirs()
            file.createNewFile()
        } else if (!file.isFile) {
            throw Failure("pick: нет файла $file")
        }
        requests.remove(request)
        val result = Intent().setData(Uri.fromFile(file))
        rule.runOnUiThread {
            val activity = rule.activity
            if (!activity.activityResultRegistry.dispatchResult(request.code, Activity.RESULT_OK, result)) {
                shadowOf(activity).callOnActivityResult(request.code, Activity.RESULT_OK, result)
            }
        }
    }

    private fun link(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        rule.runOnUiThread {
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation()
                .callActivityOnNewIntent(rule.activity, intent)
        }
    }

    /** Draws every window, bottom to top (dialogs over their dimmed activity), into a PNG. */
    private fun shot(file: File) {
        idle()
        val views = windowViews()
        @Suppress("UNCHECKED_CAST")
        val params = field(WindowManagerGlobal.getInstance(), "mParams") as List<WindowManager.LayoutParams>
        val base = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(base.width, base.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        var drawn = false
        views.forEachIndexed { i, view ->
            if (view === base) drawn = true
            if (!drawn || !view.isAttachedToWindow || view.visibility != View.VISIBLE || view.width == 0) {
                return@forEachIndexed
            }
            val p = params[i]
            if (view !== base && p.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                canvas.drawColor(Color.argb((p.dimAmount * 255).toInt(), 0, 0, 0))
            }
            // A window takes its place on screen from its gravity and offsets, as WindowManager does.
            val at = Rect()
            if (view === base) at.set(0, 0, view.width, view.height)
            else Gravity.apply(p.gravity, view.width, view.height, Rect(0, 0, base.width, base.height), p.x, p.y, at)
            canvas.save()
            canvas.translate(at.left.toFloat(), at.top.toFloat())
            view.draw(canvas)
            canvas.restore()
        }
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        out.println("(снимок: $file, ${bitmap.width}×${bitmap.height})")
    }

    // ---- finding and acting on nodes ----

    private fun label(text: String, substring: Boolean) =
        hasText(text, substring = substring) or hasContentDescription(text, substring = substring)

    private fun nodes(matcher: SemanticsMatcher, unmerged: Boolean): List<SemanticsNode> =
        rule.onAllNodes(matcher, useUnmergedTree = unmerged)
            .fetchSemanticsNodes(atLeastOneRootRequired = false)
            .filter { it.layoutInfo.isPlaced }

    private fun interaction(node: SemanticsNode, unmerged: Boolean): SemanticsNodeInteraction =
        rule.onNode(SemanticsMatcher("id ${node.id}") { it.id == node.id }, useUnmergedTree = unmerged)

    private fun rootOf(node: SemanticsNode): Int {
        var n = node
        while (true) n = n.parent ?: return n.id
    }

    /** The match in the topmost window (a dialog over the screen), a clickable one first. */
    private fun find(matcher: SemanticsMatcher, unmerged: Boolean): SemanticsNode? {
        val found = nodes(matcher, unmerged)
        if (found.isEmpty()) return null
        val order = nodes(isRoot(), unmerged).map { it.id }
        val top = found.maxOf { order.indexOf(rootOf(it)) }
        val inTop = found.filter { order.indexOf(rootOf(it)) == top }
        return inTop.firstOrNull { clickable(it) } ?: inTop.first()
    }

    private fun clickable(node: SemanticsNode): Boolean {
        var n: SemanticsNode? = node
        while (n != null) {
            if (SemanticsActions.OnClick in n.config) return true
            n = n.parent
        }
        return false
    }

    /** Scrolls the lists (top window first) until one shows a match, as a finger would. */
    private fun scrollTo(matcher: SemanticsMatcher, unmerged: Boolean): SemanticsNode? {
        for (list in nodes(hasScrollAction(), unmerged).reversed()) {
            val scrolled = runCatching { interaction(list, unmerged).performScrollToNode(matcher) }.isSuccess
            if (scrolled) return find(matcher, unmerged)
        }
        return null
    }

    private fun click(node: SemanticsNodeInteraction) {
        runCatching { node.performScrollTo() }
        node.performClick()
    }

    // ---- waiting, reading the screen, reporting ----

    private fun idle() {
        rule.waitForIdle()
    }

    /**
     * Lets time pass (the app's clocks with the wall clock) until the screen has stayed the same
     * for half a second, with no indeterminate progress on it and no background work (Dispatchers.IO,
     * Room) running, or 30 s are up. Returns the first screen too when it was a loading one.
     */
    private fun settle(): List<Screen> {
        idle()
        val first = screen()
        var last = first
        var since = System.currentTimeMillis()
        val deadline = since + 30_000
        while (System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            rule.mainClock.advanceTimeBy(50)
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            idle()
            val now = screen()
            // Work still running on a background thread (a file read, a query) will change it yet.
            if (now.text != last.text || backgroundBusy()) since = System.currentTimeMillis()
            last = now
            if (!last.loading && System.currentTimeMillis() - since >= 500) break
        }
        return if (first.loading && first.text != last.text) listOf(first, last) else listOf(last)
    }

    /** A Dispatchers.IO worker or one of Room's query threads is running, not parked. */
    private fun backgroundBusy(): Boolean = Thread.getAllStackTraces().keys.any {
        (it.name.startsWith("DefaultDispatcher-worker") || it.name.startsWith("arch_disk_io")) &&
            it.state == Thread.State.RUNNABLE
    }

    private fun report(screens: List<Screen>, intents: List<Intent>) {
        screens.forEachIndexed { i, s ->
            if (i > 0) out.println("  ···")
            out.print(s.text)
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount()
            out.println("  (всплывающее сообщение) " + ShadowToast.getTextOfLatestToast())
        }
        for (intent in intents) {
            val forResult = requests.any { it.intent === intent }
            out.println("  → intent: " + describe(intent) + if (forResult) "  (ждёт ответа: pick PATH)" else "")
            @Suppress("DEPRECATION")
            (intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))?.let { out.println("      внутри: " + describe(it)) }
        }
        out.flush()
    }

    /** The screen as last drawn, read without waiting for the app to go idle. */
    private fun firstFrame(): Screen? = runCatching { screen() }.getOrNull()

    /** The windows on screen, bottom to top: the activity, then its dialogs and popups. */
    private fun windows(): List<View> =
        windowViews().filter { it.isAttachedToWindow && it.visibility == View.VISIBLE }

    /** Compose windows through their semantics; framework dialogs (android.app) through their views. */
    private fun screen(): Screen {
        val lines = ArrayList<String>()
        var loading = false
        windows().forEachIndexed { i, window ->
            if (i > 0) lines += "── поверх ──"
            val compose = composeViews(window)
            if (compose.isEmpty()) {
                viewLines(window, lines)
            } else {
                compose.forEach { walk(it.semanticsOwner.unmergedRootSemanticsNode, lines) { loading = true } }
            }
        }
        return Screen(lines.joinToString("") { "  $it\n" }, loading)
    }

    private fun viewLines(view: View, lines: MutableList<String>) {
        if (!view.isShown) return
        val description = view.contentDescription?.toString().orEmpty()
        when {
            view is EditText -> lines += "${view.hint ?: description}: [${view.text}]"
            view is TextView -> if (view.text.isNotBlank()) {
                lines += if (view.isClickable) "[${view.text}]" else view.text.toString()
            }
            view is ViewGroup -> (0 until view.childCount).forEach { viewLines(view.getChildAt(it), lines) }
            description.isNotBlank() -> lines += if (view.isClickable) "[$description]" else description
        }
    }

    /** A shown view with [text] (or that description) in a framework window, or its clickable parent. */
    private fun findView(window: View, text: String, substring: Boolean): View? {
        fun matches(value: CharSequence?) =
            value != null && if (substring) value.contains(text) else value.toString() == text
        fun search(view: View): View? {
            if (!view.isShown) return null
            if ((view is TextView && matches(view.text)) || matches(view.contentDescription)) {
                var target: View? = view
                while (target != null && !target.isClickable) target = target.parent as? View
                return target ?: view
            }
            return if (view is ViewGroup) (0 until view.childCount).firstNotNullOfOrNull { search(view.getChildAt(it)) } else null
        }
        return search(window)
    }

    private fun walk(node: SemanticsNode, lines: MutableList<String>, onLoading: () -> Unit) {
        if (!node.layoutInfo.isPlaced) return
        val c = node.config
        if (c.getOrNull(SemanticsProperties.ProgressBarRangeInfo) == ProgressBarRangeInfo.Indeterminate) onLoading()
        when {
            SemanticsActions.SetText in c -> {
                val labels = ordered(node).flatMap { texts(it) }.joinToString(" · ")
                val value = c.getOrNull(SemanticsProperties.EditableText)?.text.orEmpty()
                lines += "$labels: [$value]"
            }
            SemanticsActions.OnClick in c -> {
                val mark = when (c.getOrNull(SemanticsProperties.ToggleableState)) {
                    ToggleableState.On -> "☑ "
                    ToggleableState.Off -> "☐ "
                    ToggleableState.Indeterminate -> "▣ "
                    null -> when (c.getOrNull(SemanticsProperties.Selected)) {
                        true -> "● "
                        false -> "○ "
                        null -> ""
                    }
                }
                val off = if (SemanticsProperties.Disabled in c) " (недоступно)" else ""
                val text = texts(node).joinToString(" · ")
                if (text.isNotEmpty() || mark.isNotEmpty()) lines += "[$mark$text]$off"
            }
            else -> {
                lines += own(node)
                ordered(node).forEach { walk(it, lines, onLoading) }
            }
        }
    }

    /** A node's own text, else its content description (an icon's), and a field's value. */
    private fun own(node: SemanticsNode): List<String> {
        val c = node.config
        val text = c.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }
        return text.ifEmpty { c.getOrNull(SemanticsProperties.ContentDescription).orEmpty() } +
            listOfNotNull(c.getOrNull(SemanticsProperties.EditableText)?.text)
    }

    private fun texts(node: SemanticsNode): List<String> =
        if (!node.layoutInfo.isPlaced) emptyList()
        else own(node).filter { it.isNotBlank() } + ordered(node).flatMap { texts(it) }

    /** Children in reading order: top to bottom, then left to right. */
    private fun ordered(node: SemanticsNode): List<SemanticsNode> =
        node.children.sortedWith(compareBy({ it.boundsInRoot.top }, { it.boundsInRoot.left }))

    /** The intents started since the last call, in order; activity-for-result ones become requests. */
    private fun startedIntents(): List<Intent> {
        val app = shadowOf(rule.activity.application)
        val started = generateSequence { app.nextStartedActivity }.toList().reversed()
        val shadow = shadowOf(rule.activity)
        generateSequence { shadow.nextStartedActivityForResult }.toList().reversed()
            .filter { it.requestCode >= 0 }
            .forEach { requests += Request(it.intent, it.requestCode) }
        return started
    }

    private fun describe(intent: Intent): String = buildString {
        append(intent.action ?: "(без action)")
        intent.data?.let { append(" data=$it") }
        intent.type?.let { append(" type=$it") }
        intent.component?.let { append(" component=${it.flattenToShortString()}") }
        val extras = intent.extras
        if (extras != null && !extras.isEmpty) {
            append(" extras={")
            append(extras.keySet().filter { it != Intent.EXTRA_INTENT }.sorted()
                .joinToString(", ") { "$it=${value(extras, it)}" })
            append("}")
        }
    }

    @Suppress("DEPRECATION")
    private fun value(extras: Bundle, key: String): String = when (val v = extras.get(key)) {
        is Array<*> -> v.contentToString()
        is IntArray -> v.contentToString()
        is LongArray -> v.contentToString()
        is Intent -> "{" + describe(v) + "}"
        else -> v.toString()
    }

    private fun string(name: String): String {
        val res = rule.activity.resources
        val id = res.getIdentifier(name, "string", rule.activity.packageName)
        return if (id == 0) name else res.getString(id)
    }

    private fun field(target: Any, name: String): Any? =
        target.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(target)
}
