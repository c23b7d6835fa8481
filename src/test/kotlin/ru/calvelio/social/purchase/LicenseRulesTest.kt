/*
 * Checks the offline licence rules and the activation refusal path. LicenseRules.check is called
 * directly with a fixed clock and one valid payload; each case changes a single field with copy
 * and expects a named LicenseError. A separate case covers code normalisation. The last case goes
 * through the app container: it seeds credits and a stored activation, then checks that refused
 * codes change neither of them.
 */
package ru.calvelio.social.purchase

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.calvelio.social.FreshDbRule
import ru.calvelio.social.appContainer
import ru.calvelio.social.data.db.entity.LicenseActivationEntity
import ru.calvelio.social.data.license.ActivationResult
import ru.calvelio.social.data.license.LicenseCode
import ru.calvelio.social.data.license.LicenseError
import ru.calvelio.social.data.license.LicensePayload
import ru.calvelio.social.data.license.LicenseRules

/** The offline rules the licence check rests on, and the refusal path of LicenseManager. */
@RunWith(RobolectricTestRunner::class)
class LicenseRulesTest {
    @get:Rule val fresh = FreshDbRule()
    /**
     * A fixed clock in seconds, so the expiry cases do not depend on the real time.
     */
    private val now = 1_750_000_000L
    /**
     * A device hash of 64 characters that the payload carries and that check passes as the device
     * by default.
     */
    private val hash = "ab".repeat(32)
    /**
     * The one payload that passes. It is valid from now - 10 to now + 1, carries "lid-1" as the id
     * matched against activated ids, and has qty 2.
     */
    private val ok = LicensePayload(1, LicenseCode.APP_ID, "k1", "lid-1", "REPORTS", now - 10, now + 1, hash, 2)

    /**
     * Binds the fixed clock; by default no ids are activated and the device matches the payload.
     */
    private fun check(p: LicensePayload, lids: Set<String> = emptySet(), device: String = hash) =
        LicenseRules.check(p, device, now, lids)

    @Test fun checkRefusesEachFaultInOrder() {
        assertEquals(LicenseError.NONE, check(ok))
        // Features are a comma list, matched with trimming and without regard to case, so "pdf,
        // Reports" still contains REPORTS.
        assertEquals(LicenseError.NONE, check(ok.copy(feature = "pdf, Reports")))
        // The device is compared after trimming and without regard to case.
        assertEquals(LicenseError.NONE, check(ok, device = " ${hash.uppercase()} "))
        assertEquals(LicenseError.FORMAT, check(ok.copy(version = 2)))
        assertEquals(LicenseError.APP, check(ok.copy(app = "ru.other.app")))
        // Items are matched whole: REPORTS_X does not count as REPORTS.
        assertEquals(LicenseError.FEATURE, check(ok.copy(feature = "PDF,REPORTS_X")))
        // Expiry must be strictly after now: expiresAt == now is already refused, while now + 1
        // passes.
        assertEquals(LicenseError.EXPIRED, check(ok.copy(expiresAt = now)))
        assertEquals(LicenseError.EXPIRED, check(ok.copy(expiresAt = now - 1)))
        assertEquals(LicenseError.QTY, check(ok.copy(qty = 0)))
        assertEquals(LicenseError.DEVICE, check(ok.copy(device = "cd".repeat(32))))
        assertEquals(LicenseError.ALREADY_ACTIVATED, check(ok, lids = setOf("lid-1")))
        // Several faults: the earliest is reported.
        assertEquals(LicenseError.APP, check(ok.copy(app = "x", qty = 0, device = "y"), setOf("lid-1")))
    }

    @Test fun normalizeStripsBlanksAndLeadingCodeParam() {
        // Blanks and line breaks are removed everywhere, and a leading "code=" is dropped.
        assertEquals("ABCDEF", LicenseCode.normalize("  code=AB CD\r\nEF \n"))
        // Once blanks are removed, "code=" no longer leads here, so it is kept.
        assertEquals("xcode=1", LicenseCode.normalize("x code=1"))
    }

    @Test fun refusedCodesLeaveCreditsAndActivationsUnchanged() = runBlocking {
        val c = appContainer()
        c.reports.addCredits(3)
        // An activation stored before the attempts, so the checks can show it survives refusals.
        c.database.licenseDao().insert(LicenseActivationEntity("lid-old", "old", 1, "00", 1L))
        // A dotted code that fails the check, an empty input, and a prefix followed only by blanks
        // all end as FORMAT.
        for (raw in listOf("ABCD.eyJxdHkiOjV9.c2ln", "", "code=   ")) {
            assertEquals(ActivationResult.Failure(LicenseError.FORMAT), c.licenses.activate(raw))
        }
        assertEquals(3, c.reports.credits())
        assertEquals(setOf("lid-old"), c.licenses.activatedLids())
        // The stored row no longer verifies.
        assertEquals(1, c.licenses.invalidStoredLicenses())
    }
}
