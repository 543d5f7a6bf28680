// Stand-in for sh.calvin.reorderable.ReorderableItemScope (the Reorderable 1.x name, not served here): the served
// reorderable-android 2.4.3 calls the same scope ReorderableCollectionItemScope.
package sh.calvin.reorderable

typealias ReorderableItemScope = ReorderableCollectionItemScope
