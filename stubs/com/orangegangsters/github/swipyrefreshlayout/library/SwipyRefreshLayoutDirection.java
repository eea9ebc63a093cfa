// Stand-in for the SwipyRefreshLayout library's SwipyRefreshLayoutDirection: which edges of a
// SwipyRefreshLayout may be pulled, and which edge a refresh came from.
package com.orangegangsters.github.swipyrefreshlayout.library;

public enum SwipyRefreshLayoutDirection {
    TOP,
    BOTTOM,
    BOTH
}
