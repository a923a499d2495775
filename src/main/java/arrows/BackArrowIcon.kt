package arrows

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.ui.graphics.vector.ImageVector

/** The back arrow of the screens' back buttons. */
fun backArrowIcon(): ImageVector = Icons.AutoMirrored.Filled.ArrowBack
