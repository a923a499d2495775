package com.priravex.vpn.core.ui.model

import java.util.Locale

object ServerNames {
    /**
     * Known country names, keyed by lowercase tag: first the Russian name, then
     * the English one.
     */
    private val countries: Map<String, Pair<String, String>> =
        mapOf(
            "finland" to ("Финляндия" to "Finland"),
            "germany" to ("Германия" to "Germany"),
            "netherlands" to ("Нидерланды" to "Netherlands"),
            "russia" to ("Россия" to "Russia"),
            "usa" to ("США" to "USA"),
            "turkey" to ("Турция" to "Turkey"),
            "france" to ("Франция" to "France"),
            "uk" to ("Великобритания" to "UK"),
            "united kingdom" to ("Великобритания" to "United Kingdom"),
            "sweden" to ("Швеция" to "Sweden"),
            "norway" to ("Норвегия" to "Norway"),
            "poland" to ("Польша" to "Poland"),
            "japan" to ("Япония" to "Japan"),
            "singapore" to ("Сингапур" to "Singapore"),
            "canada" to ("Канада" to "Canada"),
            "australia" to ("Австралия" to "Australia"),
            "italy" to ("Италия" to "Italy"),
            "spain" to ("Испания" to "Spain"),
            "czech" to ("Чехия" to "Czech Republic"),
            "latvia" to ("Латвия" to "Latvia"),
            "estonia" to ("Эстония" to "Estonia"),
            "lithuania" to ("Литва" to "Lithuania"),
            "romania" to ("Румыния" to "Romania"),
            "bulgaria" to ("Болгария" to "Bulgaria"),
            "austria" to ("Австрия" to "Austria"),
            "switzerland" to ("Швейцария" to "Switzerland"),
            "ireland" to ("Ирландия" to "Ireland"),
            "portugal" to ("Португалия" to "Portugal"),
            "denmark" to ("Дания" to "Denmark"),
            "belgium" to ("Бельгия" to "Belgium"),
            "kazakhstan" to ("Казахстан" to "Kazakhstan"),
            "ukraine" to ("Украина" to "Ukraine"),
            "india" to ("Индия" to "India"),
            "brazil" to ("Бразилия" to "Brazil"),
            "hong kong" to ("Гонконг" to "Hong Kong"),
            "south korea" to ("Южная Корея" to "South Korea"),
        )

    /**
     * Anything that is not a letter, digit or whitespace counts, so punctuation such as "[" or "-"
     * is treated like an emoji.
     */
    private fun isLeadingSymbol(codePoint: Int): Boolean =
        !Character.isLetterOrDigit(codePoint) && !Character.isWhitespace(codePoint)

    /**
     * Length of the leading run of a server name made of symbols (emoji,
     * decorative glyphs), whitespace, VS16 and ZWJ.
     */
    private fun leadingSymbolLength(name: String): Int {
        var i = 0
        while (i < name.length) {
            // Walks by code point, advancing one or two chars, so the cut never splits a surrogate
            // pair.
            val cp = name.codePointAt(i)
            val symbol = isLeadingSymbol(cp)
            val modifier = cp == 0xFE0F || cp == 0x200D
            // The first letter or digit ends the run. A name made only of symbols gives its full
            // length, and withoutEmoji then returns "".
            if (!Character.isWhitespace(cp) && !symbol && !modifier) break
            i += Character.charCount(cp)
        }
        return i
    }

    /**
     * Leading emoji of a server name, or a globe (🌐) when there is none, so the
     * result is never empty.
     */
    fun emoji(name: String): String {
        // For example, "🇫🇮 Helsinki" gives "🇫🇮". Spaces between several leading symbols are kept;
        // only the ends are trimmed.
        val head =
            name
                .substring(0, leadingSymbolLength(name))
                .trim()
        return head.ifEmpty { "🌐" }
    }

    /** Server name without its leading emoji. */
    fun withoutEmoji(name: String): String {
        val rest =
            name.substring(leadingSymbolLength(name))
        return rest.trim()
    }

    /**
     * Localize a server name. Pure (no Compose): a known country name is replaced
     * with its Russian or English form, and the text around it is kept intact.
     */
    fun localized(
        name: String,
        ru: Boolean,
    ): String {
        // For example, "🇩🇪 Germany Frankfurt" gives "Германия Frankfurt" when ru is true and
        // "Germany Frankfurt" otherwise.
        val clean = withoutEmoji(name)
        val key = clean.lowercase(Locale.ROOT)
        // An exact name match wins before any substring search.
        countries[key]?.let { names -> return if (ru) names.first else names.second }
        // Longer tags are tried first, so "ukraine" wins over "uk"; equal lengths keep the map's
        // declaration order. The first one found anywhere in the name is replaced, and only its
        // first occurrence.
        for ((tag, names) in countries.entries.sortedByDescending { it.key.length }) {
            val pos = key.indexOf(tag)
            if (pos < 0) continue
            return (clean.substring(0, pos) + (if (ru) names.first else names.second) + clean.substring(pos + tag.length)).trim()
        }
        // When no tag is found, the emoji-stripped name is returned unchanged, even if it is
        // empty.
        return clean
    }
}
