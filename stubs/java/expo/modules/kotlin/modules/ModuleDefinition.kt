// Stand-in for Expo's module core (expo.modules.kotlin, not served on Maven): the module definition DSL.
package expo.modules.kotlin.modules

/** A function of a module: its declared argument types and its body, called with the converted arguments. */
class ModuleFunction(
  val name: String,
  val isAsync: Boolean,
  private val argTypes: List<Class<*>>,
  private val body: (List<Any?>) -> Any?,
) {
  fun call(args: List<Any?>): Any? {
    require(args.size == argTypes.size) { "$name expects ${argTypes.size} argument(s), got ${args.size}" }
    return body(args.mapIndexed { i, arg -> convert(arg, argTypes[i], i) }).takeUnless { it == Unit }
  }

  /**
   * Only numbers bound for Double or Integer are converted, and any other mismatch throws; Expo's
   * own converters also handle lists, maps and records.
   */
  private fun convert(arg: Any?, type: Class<*>, index: Int): Any? = when {
    arg == null || type.isInstance(arg) -> arg
    arg is Number && type == java.lang.Double::class.java -> arg.toDouble()
    arg is Number && type == java.lang.Integer::class.java -> arg.toInt()
    else -> throw IllegalArgumentException("Argument $index of $name must be ${type.simpleName}, got ${arg::class.java.simpleName}")
  }
}

class ModuleDefinitionData(
  val name: String,
  val constants: Map<String, Any?>,
  val events: List<String>,
  val functions: Map<String, ModuleFunction>,
)

@Suppress("FunctionName")
class ModuleDefinitionBuilder {
  private var name = ""
  private val constants = LinkedHashMap<String, Any?>()
  private val events = ArrayList<String>()
  @PublishedApi internal val functions = LinkedHashMap<String, ModuleFunction>()

  fun Name(name: String) {
    this.name = name
  }

  fun Constants(vararg constants: Pair<String, Any?>) {
    this.constants.putAll(constants)
  }

  fun Events(vararg events: String) {
    this.events.addAll(events)
  }

  inline fun <R> Function(name: String, crossinline body: () -> R) {
    functions[name] = ModuleFunction(name, false, emptyList()) { body() }
  }

  /**
   * Takes exactly one argument and returns the body's value at once, whereas Expo's AsyncFunction
   * resolves a promise and has overloads for other arities.
   */
  inline fun <reified P0 : Any, R> AsyncFunction(name: String, crossinline body: (P0) -> R) {
    functions[name] = ModuleFunction(name, true, listOf(P0::class.javaObjectType)) { body(it[0] as P0) }
  }

  fun build() = ModuleDefinitionData(name, constants, events, functions)
}

@Suppress("FunctionName")
inline fun Module.ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit): ModuleDefinitionData =
  ModuleDefinitionBuilder().apply(block).build()
