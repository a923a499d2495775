/*
 * Parses the embedded pin text into an ordered map from key id to raw 32-byte public key. It
 * throws IllegalArgumentException on the first malformed entry.
 */
package app.updater

import java.util.Base64

/**
 * Pinned-ключи подписи обновлений.
 */
object PinnedKeys {
    /** Строка: `<keyId> <base64(сырой 32-байтный ключ)>`, keyId из `[A-Za-z0-9_-]{1,32}`. Не больше двух ключей, keyId уникальны - дубль = ошибка. Пустые строки и `#`-комментарии игнорируются. */
    fun parseKeys(): LinkedHashMap<String, ByteArray> {
        val keys = LinkedHashMap<String, ByteArray>()
        // Entries may be separated by newlines or semicolons. The trailing newline yields an empty
        // piece, which the next check skips.
        for (raw in PINNED_KEYS.split('\n', ';')) {
            val line = raw.trim()
            if (line.isEmpty() || line.startsWith("#")) continue
            // Trimming first stops leading spaces from producing an empty first part, so a valid
            // entry splits into exactly an id and a key.
            val parts = line.split("\\s+".toRegex())
            require(parts.size == 2) { "pinned key line must be '<keyId> <base64>'" }
            val (id, b64) = parts
            require(KEY_ID_PATTERN.matches(id)) { "bad keyId" }
            require(id !in keys) { "duplicate keyId $id" }
            // The basic decoder throws IllegalArgumentException on characters outside the standard
            // Base64 alphabet, and the error is rethrown with the key id.
            val bytes = try {
                Base64.getDecoder().decode(b64)
            } catch (e: IllegalArgumentException) {
                throw IllegalArgumentException("key $id is not base64")
            }
            require(bytes.size == 32) { "key $id must be 32 bytes, got ${bytes.size}" }
            keys[id] = bytes
        }
        // The count is checked only after every line has parsed, so a format error anywhere is
        // reported before the count limit.
        require(keys.size <= 2) { "at most 2 pinned keys" }
        return keys
    }

    private val KEY_ID_PATTERN = Regex("^[A-Za-z0-9_-]{1,32}$")

    /** Содержимое файла pin-ов. */
    private const val PINNED_KEYS =
        "# Ed25519 public keys that sign priravex-android-update.json (in-app updater, docs/UPDATER.md).\n" +
            "# One key per line: <keyId> <base64 of the raw 32-byte public key>. At most two keys: the\n" +
            "# current one and the next one during a rotation. Lines starting with # are ignored.\n" +
            "# Empty (no key lines) = the updater is off in release builds: it never offers an update.\n" +
            "# The owner adds the first key through a PR after running the one-time keygen in docs/UPDATER.md.\n" +
            "cu1 zRjbiypD9pl4EykVQ9tzDSz6GMRFK/0FUUrQHOqrUqo=\n"
}
