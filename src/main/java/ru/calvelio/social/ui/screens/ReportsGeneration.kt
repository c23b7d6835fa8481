package ru.calvelio.social.ui.screens

import java.io.File
import ru.calvelio.social.data.repo.AccessCheck
import ru.calvelio.social.data.repo.ReportAccessRepository
import ru.calvelio.social.domain.model.ReportPeriod

// Generates the files, consumes one report access and tags the files with the returned version.
internal suspend fun generateReports(
    block: suspend () -> List<File>,
    reports: ReportAccessRepository,
    period: ReportPeriod,
    check: AccessCheck,
): List<File> {
    val generated = block()
    // Access is consumed only after block returns; if generation throws, nothing is consumed or
    // tagged.
    val version = reports.consume(period, check.version)
    return generated.map { versionedFile(it, version) }
}
