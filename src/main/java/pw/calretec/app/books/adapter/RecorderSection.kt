/*
 * Wraps either a day header string or one Recorders entry as a row of the sectioned record list.
 */
package pw.calretec.app.books.adapter

import com.chad.library.adapter.base.entity.SectionEntity

import pw.calretec.app.books.entity.Recorders

/**
 * 记录列表子项
 */
class RecorderSection : SectionEntity<Recorders> {
    constructor(isHeader: Boolean, header: String) : super(isHeader, header)
    constructor(mRecorders: Recorders) : super(mRecorders)
}
