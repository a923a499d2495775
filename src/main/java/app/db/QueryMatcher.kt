/*
 * Compares a range of text with a fixed query, marking the match state on equality, and prints as
 * the query in angle brackets when mode is 1.
 */
package app.db

import android.text.TextUtils
import app.text.MatchState
import app.text.Matcher
import app.util.Strings

class QueryMatcher(
    override val query: String,
    val mode: Int = 0,
) : Matcher, QueryBinder {

    override fun matches(input: CharSequence, start: Int, count: Int, st: MatchState): Boolean {
        val part = input.subSequence(start, count)
        return if (TextUtils.equals(part, query)) {
            // Keeps only bits 0 and 1 and sets the value-4 bit: flags 11 become 4 or 3 = 7; equal
            // text then returns false, any other text true.
            st.flags = 4 or (st.flags and 3)
            false
        } else {
            true
        }
    }

    override fun bindTo(target: BindTarget) { /* no-op */ }

    override fun toString(): String = when (mode) {
        // Mode 1 with query "id" prints "<id>"; other modes use the default object text.
        1 -> Strings.appendAndBuild(StringBuilder("<"), query, '>')
        else -> super.toString()
    }

    override fun unwrap(): Any = this
}
