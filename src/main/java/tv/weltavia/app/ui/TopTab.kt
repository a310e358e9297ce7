/*
 * Defines four fixed top-level tabs, each pairing a route string and a label with an outlined icon
 * and a filled icon for its selected state.
 */
package tv.weltavia.app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material.icons.filled.ViewCarousel
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.VideoLibrary
import androidx.compose.material.icons.outlined.ViewCarousel
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Entries keep declaration order, so values() and ordinal list them as Home, Library, Collections,
 * Mine, and a new entry must supply all four properties.
 */
enum class TopTab(
    val route: String,
    val label: String,
    val icon: ImageVector,
    val selectedIcon: ImageVector,
) {
    /**
     * Every entry uses an outlined icon for icon and the filled form of that icon for
     * selectedIcon.
     */
    Home(
        route = "home",
        label = "首页",
        icon = Icons.Outlined.Home,
        selectedIcon = Icons.Filled.Home,
    ),
    Library(
        route = "library",
        label = "片库",
        icon = Icons.Outlined.VideoLibrary,
        selectedIcon = Icons.Filled.VideoLibrary,
    ),
    Collections(
        route = "collections",
        label = "片单",
        icon = Icons.Outlined.ViewCarousel,
        selectedIcon = Icons.Filled.ViewCarousel,
    ),
    /**
     * Mine is declared last, so its ordinal is 3.
     */
    Mine(
        route = "mine",
        label = "我的",
        icon = Icons.Outlined.Person,
        selectedIcon = Icons.Filled.Person,
    );
}
