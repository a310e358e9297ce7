package tv.weltavia.app.core.model

/** [token]과 사용자 식별자를 `_`로 연결한다. 토큰이 비면 빈 문자열, 식별자가 비면 토큰만 반환한다. */
fun composeAuthToken(token: String, userId: String): String = when {
    // The user identifier is dropped when the token is empty.
    token.isEmpty() -> ""
    userId.isEmpty() -> token
    else -> "${token}_${userId}"
}
