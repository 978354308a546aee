/*
 * Checks resources by reflection rather than through particular screens. One test inflates every
 * generated view binding in the app theme. The other compares the app's generated R ids with a
 * fixed list kept in src/main/ids and with core.ui's R. Both scan classes or source text found at
 * run time and end with a count floor, so a scan that finds nothing still fails.
 */
package com.thin.app

import android.util.TypedValue
import android.view.InflateException
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.view.ContextThemeWrapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(ThinTestRunner::class)
class ResourcesTest {
    /** Every compiled view binding inflates its layout; a layout may wait only for a custom view class that is still missing. */
    @Test
    fun everyBindingInflatesItsLayoutInTheAppTheme() {
        // colorPrimary resolving shows the wrapper really carries the app theme before any layout
        // relies on its attributes.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_JinRiQingKa)
        val colorPrimary = TypedValue()
        assertTrue(context.theme.resolveAttribute(androidx.appcompat.R.attr.colorPrimary, colorPrimary, true))

        val inflater = LayoutInflater.from(context)
        // Binding classes are found by listing the binding packages' directories on the class
        // path. This needs them to be plain folders, since File(url.toURI()) cannot open an entry
        // inside a jar.
        val bindings = listOf("com/thin/app/databinding", "com/thin/app/core/ui/databinding").flatMap { dir ->
            javaClass.classLoader!!.getResources(dir).toList().flatMap { url ->
                File(url.toURI()).listFiles().orEmpty().map { it.name }.filter { it.endsWith("Binding.class") }
                    .map { dir.replace('/', '.') + "." + it.removeSuffix(".class") }
            }
        }
        // The floor stops an empty or partial scan from passing silently.
        assertTrue(bindings.size > 100)
        val waiting = mutableListOf<String>()
        for (name in bindings) {
            // Every generated binding has a static inflate(LayoutInflater), so invoking it with a
            // null receiver calls it.
            val inflate = Class.forName(name).getMethod("inflate", LayoutInflater::class.java)
            try {
                val binding = inflate.invoke(null, inflater)!!
                assertTrue(name, binding.javaClass.getMethod("getRoot").invoke(binding) is View)
            } catch (e: java.lang.reflect.InvocationTargetException) {
                // A failure is tolerated only when the direct cause is an InflateException and a
                // ClassNotFoundException appears somewhere in its cause chain. Any other error
                // fails under the binding's name.
                val missing = generateSequence(e.cause) { it.cause }.any { it is ClassNotFoundException }
                if (!missing || e.cause !is InflateException) throw AssertionError(name, e.cause)
                waiting += name
            }
        }
        // Tolerated bindings are only printed, so they never fail the run.
        println("bindings waiting for a missing view class: $waiting")
    }

    /** The build keeps the first commit's ids (src/main/ids, attrs aside, and core.ui's compiled R) in the R class that aapt generates. */
    @Test
    fun givenIdsAreKept() {
        // type holds the nested class named by the last "class X {" line read, so each field is
        // checked against the R class it sits under.
        var type = ""
        var checked = 0
        File("../src/main/ids/com/thin/app/R.java").forEachLine { line ->
            Regex("""class (\w+) \{""").find(line)?.let { type = it.groupValues[1] }
            // Values may be written in hex with 0x or in decimal, and Integer.decode reads both.
            val field = Regex("""static int (\w+) = (0x\p{XDigit}+|\d+);""").find(line)
            // attr entries are skipped, along with any line that holds no int field.
            if (field == null || type == "attr") return@forEachLine
            val (name, value) = field.destructured
            assertEquals("$type.$name", Integer.decode(value), Class.forName("com.thin.app.R\$$type").getField(name).getInt(null))
            checked++
        }
        // Every plain int field of each nested class in core.ui's R must have the same value in
        // the app's R class of the same name. Int-array fields are filtered out and not compared.
        for (given in com.thin.app.core.ui.R::class.java.classes) for (field in given.fields.filter { it.type == Int::class.javaPrimitiveType }) {
            assertEquals(field.toString(), field.getInt(null), Class.forName("com.thin.app.R\$${given.simpleName}").getField(field.name).getInt(null))
            checked++
        }
        // The floor fails the test if the file or core.ui's R yielded too few ids to mean
        // anything.
        assertTrue(checked > 2000)
    }
}
