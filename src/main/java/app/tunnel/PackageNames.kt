/*
 * Validates Android package names and polls for package state. filterPackages turns bypass lists
 * into the sorted, deduplicated names that TunFactory excludes. isWhitelisted tests a host against
 * config.bypass, but only when ipVerified is set and the host is not an IP literal. pollUntil
 * repeats a caller's check with a delay between attempts.
 */
package app.tunnel

import kotlinx.coroutines.delay
import java.util.TreeSet

/**
 * 이름 검사와 폴링 유틸.
 */
object PackageNames {
    /**
     * Names need at least one dot, and each label starts with a letter. Hyphens are rejected.
     * Input is trimmed before the self check, and TreeSet sorting happens before take, so the 1000
     * kept are the alphabetically first.
     */
    val PACKAGE_NAME_PATTERN = Regex("""^[A-Za-z][A-Za-z0-9_]*(\.[A-Za-z][A-Za-z0-9_]*)+$""")

    /** 검증된 상태에서 IP 리터럴이 아닌 [host] 가 설정 목록에 있으면 true. */
    fun isWhitelisted(host: String?, isIpLiteral: Boolean, config: ServerConfig?, ipVerified: Boolean): Boolean =
        ipVerified && !isIpLiteral && host != null && config != null && config.bypass.contains(host)

    /** 형식에 맞고 [selfPackage] 가 아닌 이름만 정렬·중복 제거해 최대 1000개 반환. */
    fun filterPackages(packages: Iterable<String>, selfPackage: String?): List<String> =
        packages.asSequence()
            .map { it.trim() }
            .filter { it != selfPackage && PACKAGE_NAME_PATTERN.matches(it) }
            .toCollection(TreeSet())
            .take(1000)

    /**
     * [check] 가 true 가 될 때까지 [intervalMs] 간격으로 확인한다.
     * 경과 시간이 [timeoutMs] 에 도달한 뒤에도 실패하면 false.
     */
    suspend fun pollUntil(
        pkg: String,
        timeoutMs: Long,
        intervalMs: Long,
        check: (String) -> Boolean,
    ): Boolean {
        var elapsed = 0L
        while (!check(pkg)) {
            // Only delay time is counted, not time spent in check. With timeoutMs 1000 and
            // intervalMs 300, checks run at 0, 300, 600, 900 and 1200. With timeoutMs 0, check
            // runs once.
            if (elapsed >= timeoutMs) return false
            delay(intervalMs)
            // With intervalMs 0, elapsed never grows, so for a positive timeoutMs the loop runs
            // until check passes; a negative timeoutMs acts like 0.
            elapsed += intervalMs
        }
        return true
    }
}
