/*
 * Joins path segments after giving each a leading slash and dropping one trailing slash, e.g.
 * join("a/", "b") gives "/a/b", while "/" becomes empty.
 */
package baseTools.utils

object PathsHelper {
    fun join(vararg paths: String): String {
        return paths.joinToString("") { normalize(it) }
    }
    fun normalize(path: String?): String{
        if (!path.isNullOrEmpty()){
            val p = if (path.startsWith("/")) path else "/$path"
            return if (p.endsWith("/")) p.dropLast(1) else p
        }else return ""
    }
}
