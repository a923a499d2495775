package marks

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.ui.graphics.vector.ImageVector

/** The check drawn in a picked row's mark. */
fun checkMarkIcon(): ImageVector = Icons.Filled.Check
