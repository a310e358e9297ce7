package tv.weltavia.app.core.model

/** The API's `kind` field is one of these. */
object ComplaintKind {
    /**
     * These strings must match the API exactly; ComplaintDetail.kind defaults to COMPLAINT.
     */
    const val COMPLAINT = "complaint"
    const val FEEDBACK = "feedback"
    const val REQUEST = "request"
}
