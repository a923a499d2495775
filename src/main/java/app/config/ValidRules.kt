/*
 * Wraps a RoutingRules as a ParsedRules result, printed as Valid(rules=...).
 */
package app.config

data class ValidRules(val rules: RoutingRules) : ParsedRules {
    override fun toString(): String = "Valid(rules=$rules)"
}
