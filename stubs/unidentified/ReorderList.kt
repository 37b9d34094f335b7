// Stand-in for a drag-to-reorder list library's list view: only the type talralin CallbackAdapter's kind 25 constructor takes.
package unidentified

class ReorderList
