/*
 * Wraps one accepted host name and prints it as Ok(host=...).
 */
package app.config

data class HostOk(val host: String) {
    override fun toString(): String = "Ok(host=$host)"
}
