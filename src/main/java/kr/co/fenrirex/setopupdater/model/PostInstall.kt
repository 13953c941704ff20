package kr.co.fenrirex.setopupdater.model

/**
 * postInstall 값. 문자열을 enum으로 매핑 (일치하지 않으면 NONE).
 */
enum class PostInstall(val raw: String) {
    NONE("none"),
    LAUNCH("launch"),
    SERVICE("service");

    companion object {
        /**
         * Matching ignores case, so "Launch" maps to LAUNCH; null or unknown strings give NONE.
         */
        fun fromString(s: String?): PostInstall =
            entries.firstOrNull { it.raw.equals(s, ignoreCase = true) } ?: NONE
    }
}
