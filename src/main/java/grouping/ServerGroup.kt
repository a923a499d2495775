package grouping

import app.config.Server
import com.priravex.vpn.core.ui.model.ServerNames

/** The group that auto server picks within: servers under the same leading flag (country). */
fun groupOf(server: Server): Any = ServerNames.emoji(server.name)
