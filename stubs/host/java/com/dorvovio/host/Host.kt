// React Native host stand-in. React Native runs no JavaScript on this machine: this class does the host's part and
// no more. Under Robolectric it takes the Application from the manifest (MainApplication), builds the modules from the
// packages that MainApplication's ReactNativeHost lists, starts the manifest's content providers and then its launcher
// activity (MainActivity, the modules' current activity; ShadowReactActivityDelegate is React Native inside it), and runs
// calls (`Module.method` with JSON arguments; a trailing Callback or Promise is the host's). It prints each
// promise/callback result, each event a module sends to JavaScript, and each activity a call starts (launched, with
// the texts it shows); activity results go back to the activity that asked for them, and so to the modules, as
// React Native's activity hands them on. `tap <id>`, `type <id> <text>` (a view by its id name, or else by its tag)
// and `back` act on the foreground activity; `${name}` in a line is one of the host's `values`. FCM's part: `push {json}`
// and `token <value>` go to the app as FCM sends them; each notification the app posts is printed, and
// `open <title>` (`open <title> | <action title>`) taps it.
package com.dorvovio.host

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.app.Notification
import android.app.NotificationManager
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.dorvovio.fcm.FcmStandIn
import com.facebook.react.BaseReactPackage
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import expo.modules.kotlin.ExpoModuleHolder
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

class Host private constructor(val app: Application, private val out: (String) -> Unit) {
    val context = ReactApplicationContext(app)
    private val lazyModules = LinkedHashMap<String, () -> NativeModule?>()
    private val modules = LinkedHashMap<String, NativeModule>()
    private val stack = ArrayList<Launched>()
    /** Everything printed, for tests. */
    val lines = ArrayList<String>()
    /** What the app's JavaScript would have from its own backend (e.g. a session token): `${name}` in a line. */
    val values = HashMap<String, String>()

    private class Launched(val controller: ActivityController<out Activity>, val intent: Intent, val requestCode: Int) {
        val activity: Activity get() = controller.get()
    }

    val foreground: Activity get() = stack.last().activity

    private fun start() {
        current = this
        val getPackages = ReactNativeHost::class.java.getDeclaredMethod("getPackages").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        val packages = getPackages.invoke((app as ReactApplication).reactNativeHost) as List<ReactPackage>
        for (pkg in packages) {
            if (pkg is BaseReactPackage) {
                for (name in pkg.reactModuleInfoProvider.getReactModuleInfos().keys) {
                    lazyModules.putIfAbsent(name) { pkg.getModule(name, context) }
                }
            } else {
                for (module in pkg.createNativeModules(context)) modules.putIfAbsent(module.name, module)
            }
        }
        for (hook in moduleHooks) hook(this)
        startProviders()
        // the app's screen: the manifest's launcher activity (MainActivity), the modules' current activity
        launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!, -1)
    }

    /** Starts the manifest's content providers (androidx.startup's initializers), as Android does when the process starts. */
    private fun startProviders() {
        @Suppress("DEPRECATION")
        for (info in app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.orEmpty()) {
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(info.name) as Class<ContentProvider>, info.authority)
        }
    }

    /** Adds a module that is not a React Native NativeModule (e.g. an Expo module) under its JavaScript name. */
    fun register(name: String, module: Any, invoker: (method: String, args: JSONArray, done: (String) -> Unit) -> Boolean) {
        foreign[name] = invoker
        foreignObjects[name] = module
    }

    private val foreign = LinkedHashMap<String, (String, JSONArray, (String) -> Unit) -> Boolean>()
    private val foreignObjects = LinkedHashMap<String, Any>()

    fun module(name: String): NativeModule? =
        modules[name] ?: lazyModules[name]?.invoke()?.also { modules[name] = it; it.initialize() }

    fun print(line: String) {
        lines.add(line)
        out(line)
    }

    /** Runs one line of a calls file. */
    fun run(line: String) {
        val written = line.trim()
        if (written.isEmpty() || written.startsWith("#")) return
        print("> $written")
        val text = written.replace(Regex("\\$\\{(\\w+)}")) { values[it.groupValues[1]] ?: it.value }
        val word = text.substringBefore(' ')
        val rest = text.substringAfter(' ', "")
        when (word) {
            "tap" -> act(rest.trim()) { it.performClick() }
            "type" -> act(rest.substringBefore(' ')) { (it as EditText).setText(rest.substringAfter(' ', "")) }
            "back" -> { @Suppress("DEPRECATION") foreground.onBackPressed(); idle() }
            // FCM's part: a data message (the object's values as its strings) or a new token
            "push" -> JSONObject(rest).let { data -> FcmStandIn.deliverMessage(app, data.keys().asSequence().associateWith { data.get(it).toString() }); idle(1000) }
            "token" -> { FcmStandIn.deliverNewToken(app, rest.trim()); idle() }
            "open" -> open(rest.substringBefore('|').trim(), rest.substringAfter('|', "").trim())
            else -> call(word, parseArgs(rest))
        }
        settle()
    }

    fun call(target: String, args: JSONArray) {
        val moduleName = target.substringBefore('.')
        val methodName = target.substringAfter('.')
        val answered = booleanArrayOf(false)
        val done: (String) -> Unit = { answered[0] = true; print("$target → $it") }
        foreign[moduleName]?.let { invoker ->
            if (!invoker(methodName, args, done)) print("$target → no such function")
            waitFor(answered)
            return
        }
        val module = module(moduleName) ?: run { print("$target → no such module"); return }
        (module as? ExpoModuleHolder)?.let { if (!callExpo(it, methodName, args, done)) print("$target → no such function"); return }
        val method = findMethod(module, methodName, args.length()) ?: run { print("$target → no such method"); return }
        var needsAnswer = false
        val params = method.parameterTypes.mapIndexed { i, type ->
            when {
                Promise::class.java.isAssignableFrom(type) -> { needsAnswer = true; HostPromise(done) }
                Callback::class.java.isAssignableFrom(type) -> { needsAnswer = true; Callback { done("callback ${toJson(it.toList())}") } }
                else -> convert(if (i < args.length()) args.opt(i) else null, type)
            }
        }
        try {
            method.invoke(module, *params.toTypedArray())
        } catch (e: java.lang.reflect.InvocationTargetException) {
            print("$target → threw ${e.targetException}")
            return
        }
        if (needsAnswer) waitFor(answered) else idle()
    }

    private fun findMethod(module: Any, name: String, argCount: Int): Method? {
        val candidates = module.javaClass.methods.filter { it.name == name && isReactMethod(it) }
        return candidates.firstOrNull { m ->
            m.parameterTypes.count { !Promise::class.java.isAssignableFrom(it) && !Callback::class.java.isAssignableFrom(it) } == argCount
        } ?: candidates.firstOrNull()
    }

    private fun isReactMethod(m: Method): Boolean {
        var cls: Class<*>? = m.declaringClass
        while (cls != null) {
            try {
                if (cls.getDeclaredMethod(m.name, *m.parameterTypes).isAnnotationPresent(ReactMethod::class.java)) return true
            } catch (_: NoSuchMethodException) {
            }
            cls = cls.superclass
        }
        return false
    }

    private val notifications get() = app.getSystemService(NotificationManager::class.java)
    private val printedNotifications = HashSet<Notification>()

    /** Taps the posted notification with this title, or its action with this title, as a person would. */
    private fun open(title: String, action: String) {
        val posted = notifications.activeNotifications.lastOrNull { it.notification.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() == title }
            ?: run { print("no notification $title"); return }
        val notification = posted.notification
        if (action.isEmpty()) {
            notification.contentIntent.send()
            if (notification.flags and Notification.FLAG_AUTO_CANCEL != 0) notifications.cancel(posted.tag, posted.id)
        } else {
            (notification.actions?.firstOrNull { it.title.toString() == action } ?: run { print("no action $action"); return }).actionIntent.send()
        }
        idle()
    }

    /** Prints each notification the app posted since the last time. */
    private fun showNotifications() {
        for (posted in notifications.activeNotifications) {
            val n = posted.notification
            if (!printedNotifications.add(n)) continue
            val actions = n.actions?.joinToString(", ") { it.title } ?: ""
            print("notification (${n.channelId}): ${n.extras.getCharSequence(Notification.EXTRA_TITLE)} | ${n.extras.getCharSequence(Notification.EXTRA_TEXT)}" +
                (if (actions.isEmpty()) "" else " [$actions]"))
        }
    }

    private fun act(idName: String, action: (View) -> Unit) {
        val view = findView(idName) ?: run { print("no view $idName"); return }
        action(view)
        idle()
    }

    private fun findView(idName: String): View? {
        val res = app.resources
        val ids = listOf(res.getIdentifier(idName, "id", app.packageName), res.getIdentifier(idName, "id", "android")).filter { it != 0 }
        val roots = listOfNotNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView, foreground.window.decorView)
        // a shown view first, by its id or, for views built from data, by its tag
        fun shown(v: View): View? = if (!v.isShown) null else if (v.id in ids || v.tag == idName) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { shown(g.getChildAt(it)) } }
        for (root in roots) shown(root)?.let { return it }
        for (root in roots) for (id in ids) root.findViewById<View>(id)?.let { return it }
        return null
    }

    /** Runs the main looper until background work has had its chance and answers came, or the time is up. */
    private fun waitFor(answered: BooleanArray, millis: Long = 15000) {
        val end = System.currentTimeMillis() + millis
        val screens = stack.size
        // a screen the call started answers when it is done
        while (!answered[0] && stack.size <= screens && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            settle(print = false)
            if (!answered[0]) Thread.sleep(20)
        }
        if (!answered[0] && stack.size <= screens) print("(no answer)")
    }

    fun idle(millis: Long = 300) {
        val end = System.currentTimeMillis() + millis
        var last = System.currentTimeMillis()
        do {
            val now = System.currentTimeMillis()
            // the device's clock goes on meanwhile, so delayed work comes due
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(now - last))
            last = now
            Thread.sleep(10)
        } while (last < end)
    }

    /** Launches the activities that were started and hands finished ones' results back. */
    private fun settle(print: Boolean = true) {
        showNotifications()
        var changed = false
        while (true) {
            val forResult = shadowOf(foreground).peekNextStartedActivityForResult()
            val intent = shadowOf(app).nextStartedActivity ?: break
            var requestCode = -1
            if (forResult != null && forResult.intent.filterEquals(intent)) {
                shadowOf(foreground).nextStartedActivityForResult
                requestCode = forResult.requestCode
            }
            launch(intent, requestCode)
            changed = true
        }
        while (stack.size > 1 && foreground.isFinishing) {
            pop()
            changed = true
        }
        if (changed || print) showTexts()
    }

    /** Ends the foreground activity and hands its result back. */
    private fun pop() {
        val done = stack.removeAt(stack.size - 1)
        val shadow = shadowOf(done.activity)
        print("finished: ${done.activity.javaClass.name} result=${shadow.resultCode}${shadow.resultIntent?.extras?.let { " " + bundleJson(it) } ?: ""}")
        done.controller.pause().stop().destroy()
        if (done.requestCode >= 0) shadowOf(foreground).receiveResult(done.intent, shadow.resultCode, shadow.resultIntent)
        idle(100)
    }

    private fun launch(intent: Intent, requestCode: Int) {
        val name = intent.component?.className
        val cls = name?.let { runCatching { Class.forName(it, true, app.classLoader) }.getOrNull() }
        if (cls == null || !Activity::class.java.isAssignableFrom(cls)) {
            print("started: ${intent.action ?: name}${intent.data?.let { " $it" } ?: ""}")
            return
        }
        // a singleTask activity, or one started with CLEAR_TOP, that is already there comes forward with the intent
        val there = stack.indexOfLast { it.activity.javaClass == cls }
        if (there >= 0 && (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0 ||
                app.packageManager.getActivityInfo(intent.component!!, 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK)) {
            while (stack.size > there + 1) {
                foreground.finish()
                pop()
            }
            stack[there].controller.newIntent(intent)
            print("brought forward: ${cls.name}")
            idle()
            return
        }
        print("launched: ${cls.name}")
        @Suppress("UNCHECKED_CAST")
        val controller = Robolectric.buildActivity(cls as Class<Activity>, intent).setup()
        stack.add(Launched(controller, intent, requestCode))
        idle()
    }

    private var lastTexts = ""

    private fun showTexts() {
        if (stack.size < 2 && ShadowDialog.getLatestDialog()?.isShowing != true) return
        val texts = ArrayList<String>()
        collectTexts(foreground.window.decorView, texts)
        (ShadowDialog.getLatestDialog() as Dialog?)?.takeIf { it.isShowing }?.window?.decorView?.let { collectTexts(it, texts) }
        val shown = texts.joinToString(" | ")
        if (shown != lastTexts) {
            lastTexts = shown
            print("shows (${foreground.javaClass.simpleName}): $shown")
        }
    }

    private fun collectTexts(view: View, into: MutableList<String>) {
        if (!view.isShown) return
        if (view is TextView) {
            val text = view.text?.toString().orEmpty().ifEmpty { if (view is EditText) view.hint?.toString().orEmpty() else "" }
            if (text.isNotBlank()) into.add(text.trim())
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), into)
    }

    private class HostPromise(val done: (String) -> Unit) : Promise {
        override fun resolve(value: Any?) = done("resolve ${toJson(value)}")
        override fun reject(code: String?, message: String?) = done("reject $code: $message")
        override fun reject(code: String?, throwable: Throwable?) = done("reject $code: ${throwable?.message}")
        override fun reject(code: String?, message: String?, throwable: Throwable?) = done("reject $code: $message")
        override fun reject(throwable: Throwable) = done("reject ${throwable.message}")
        override fun reject(throwable: Throwable, userInfo: WritableMap) = done("reject ${throwable.message}")
        override fun reject(code: String, userInfo: WritableMap) = done("reject $code")
        override fun reject(code: String?, throwable: Throwable?, userInfo: WritableMap?) = done("reject $code: ${throwable?.message}")
        override fun reject(code: String?, message: String?, userInfo: WritableMap) = done("reject $code: $message")
        override fun reject(code: String?, message: String?, throwable: Throwable?, userInfo: WritableMap?) = done("reject $code: $message")
        @Deprecated("as React Native's")
        override fun reject(message: String) = done("reject $message")
    }

    companion object {
        @JvmStatic
        var current: Host? = null
            private set

        /** Called with each new host, e.g. to register modules of another kind. */
        @JvmStatic
        val moduleHooks = ArrayList<(Host) -> Unit>()

        @JvmStatic
        fun boot(out: (String) -> Unit = ::println): Host =
            Host(RuntimeEnvironment.getApplication(), out).apply { start() }

        @JvmStatic
        fun emit(name: String, data: Any?) {
            current?.print("event $name ${toJson(data)}")
        }

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun <T : JavaScriptModule> jsModule(cls: Class<T>): T =
            Proxy.newProxyInstance(cls.classLoader, arrayOf(cls)) { _, method, args ->
                if (method.name == "emit" && args != null) emit(args[0] as String, args.getOrNull(1))
                else current?.print("js ${cls.simpleName}.${method.name} ${toJson(args?.toList())}")
                null
            } as T

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun <T : NativeModule> nativeModule(cls: Class<T>): T? {
            val host = current ?: return null
            host.modules.values.firstOrNull { cls.isInstance(it) }?.let { return it as T }
            for (name in host.lazyModules.keys) {
                val m = host.module(name)
                if (cls.isInstance(m)) return m as T
            }
            return null
        }

        fun parseArgs(text: String): JSONArray {
            val tokener = JSONTokener(text)
            val args = JSONArray()
            while (tokener.more()) {
                args.put(tokener.nextValue())
                while (tokener.more()) {
                    val c = tokener.next()
                    if (!c.isWhitespace()) { tokener.back(); break }
                }
            }
            return args
        }

        fun convert(value: Any?, type: Class<*>): Any? = when {
            value == null || value == JSONObject.NULL -> if (type == Boolean::class.javaPrimitiveType) false
                else if (type.isPrimitive) 0 else null
            type == String::class.java -> value.toString()
            type == Boolean::class.javaPrimitiveType || type == Boolean::class.javaObjectType -> value as Boolean
            type == Int::class.javaPrimitiveType || type == Int::class.javaObjectType -> (value as Number).toInt()
            type == Double::class.javaPrimitiveType || type == Double::class.javaObjectType -> (value as Number).toDouble()
            type == Float::class.javaPrimitiveType || type == Float::class.javaObjectType -> (value as Number).toFloat()
            type == Long::class.javaPrimitiveType || type == Long::class.javaObjectType -> (value as Number).toLong()
            ReadableMap::class.java.isAssignableFrom(type) -> toMap(value as JSONObject)
            ReadableArray::class.java.isAssignableFrom(type) -> toArray(value as JSONArray)
            else -> value
        }

        private fun plain(value: Any?): Any? = when (value) {
            JSONObject.NULL -> null
            is JSONObject -> toMap(value)
            is JSONArray -> toArray(value)
            is Int, is Long -> (value as Number).toDouble()
            else -> value
        }

        fun toMap(json: JSONObject): JavaOnlyMap =
            JavaOnlyMap().also { map -> json.keys().forEach { k -> putAny(map, k, plain(json.get(k))) } }

        fun toArray(json: JSONArray): JavaOnlyArray =
            JavaOnlyArray.from((0 until json.length()).map { plain(json.get(it)) })

        private fun putAny(map: JavaOnlyMap, key: String, value: Any?) = when (value) {
            null -> map.putNull(key)
            is Boolean -> map.putBoolean(key, value)
            is Double -> map.putDouble(key, value)
            is String -> map.putString(key, value)
            is JavaOnlyMap -> map.putMap(key, value)
            is JavaOnlyArray -> map.putArray(key, value)
            else -> map.putString(key, value.toString())
        }

        /** A map or array of React Native, nested ones too, as plain Java maps and lists. */
        private fun plainOf(value: Any?): Any? = when (value) {
            is ReadableMap -> value.toHashMap().mapValues { plainOf(it.value) }
            is ReadableArray -> value.toArrayList().map { plainOf(it) }
            else -> value
        }

        fun toJson(value: Any?): String = when (value) {
            null -> "null"
            is ReadableMap, is ReadableArray -> JSONObject.wrap(plainOf(value)).toString()
            is Bundle -> bundleJson(value)
            is String -> JSONObject.quote(value)
            is Collection<*> -> "[" + value.joinToString(",") { toJson(it) } + "]"
            is Array<*> -> toJson(value.toList())
            else -> JSONObject.wrap(value)?.toString() ?: value.toString()
        }

        private fun bundleJson(bundle: Bundle): String =
            JSONObject().also { o -> bundle.keySet().forEach { k -> @Suppress("DEPRECATION") o.put(k, JSONObject.wrap(bundle.get(k))) } }.toString()
    }
}
