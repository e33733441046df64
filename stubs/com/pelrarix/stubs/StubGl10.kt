// Stand-in for the GL device: a GL10 that draws nothing. It answers only what the code reads
// back: texture names from glGenTextures, and GL_NO_ERROR (0) or nothing for every other call.
package com.pelrarix.stubs

import java.lang.reflect.Proxy
import javax.microedition.khronos.opengles.GL10

object StubGl10 {
    fun create(): GL10 {
        var lastTextureName = 0
        return Proxy.newProxyInstance(GL10::class.java.classLoader, arrayOf(GL10::class.java)) { _, method, args ->
            if (method.name == "glGenTextures" && args[1] is IntArray) {
                val names = args[1] as IntArray
                val offset = args[2] as Int
                for (i in 0 until args[0] as Int) names[offset + i] = ++lastTextureName
            }
            when (method.returnType) {
                Int::class.javaPrimitiveType -> 0
                Boolean::class.javaPrimitiveType -> false
                else -> null
            }
        } as GL10
    }
}
