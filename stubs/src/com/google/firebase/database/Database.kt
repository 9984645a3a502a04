// Stand-in for the Firebase Realtime Database client (com.google.firebase.database), whose server
// is not served here. It keeps one tree of values in memory for the life of the process and
// delivers every change to the listeners registered on it, on the main thread: what one part of
// the app (or a test) writes, the others' listeners receive. Objects are stored as maps of their
// fields and read back into a class with a no-argument constructor, as the real client does.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.TreeMap

/**
 * This has no onCancelled, unlike the real interface, and nothing here ever cancels a listener.
 */
interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)
}

/**
 * Only additions are reported; the real interface also has onChildChanged, onChildRemoved,
 * onChildMoved and onCancelled.
 */
interface ChildEventListener {
    fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?)
}

class DataSnapshot internal constructor(private val value: Any?) {
    val children: Iterable<DataSnapshot>
        get() = (value as? Map<*, *>)?.values?.map { DataSnapshot(it) } ?: emptyList()

    val childrenCount: Long
        get() = ((value as? Map<*, *>)?.size ?: 0).toLong()

    fun <T> getValue(valueType: Class<T>): T? = value?.let { Values.read(it, valueType) }
}

class FirebaseDatabase private constructor() {
    private val root = TreeMap<String, Any>()
    private val valueListeners = ArrayList<Pair<List<String>, ValueEventListener>>()
    private val childListeners = ArrayList<Pair<List<String>, ChildEventListener>>()
    private var pushCount = 0L

    fun getReference(path: String) = DatabaseReference(this, split(path))

    internal fun set(path: List<String>, value: Any?) {
        val deliveries = ArrayList<() -> Unit>()
        synchronized(root) {
            val before = childListeners.map { (at, _) -> childKeys(at) }
            write(path, Values.store(value))
            for ((at, listener) in valueListeners) {
                if (related(at, path)) {
                    val snapshot = DataSnapshot(Values.copy(get(at)))
                    deliveries.add { listener.onDataChange(snapshot) }
                }
            }
            childListeners.forEachIndexed { i, (at, listener) ->
                val children = get(at) as? Map<*, *> ?: return@forEachIndexed
                var previous: String? = null
                for ((key, child) in children) {
                    if (key !in before[i]) {
                        val snapshot = DataSnapshot(Values.copy(child))
                        val previousKey = previous
                        deliveries.add { listener.onChildAdded(snapshot, previousKey) }
                    }
                    previous = key as String
                }
            }
        }
        Handler(Looper.getMainLooper()).post { deliveries.forEach { it() } }
    }

    internal fun addValueListener(path: List<String>, listener: ValueEventListener, once: Boolean = false) {
        synchronized(root) {
            if (!once) valueListeners.add(path to listener)
            val snapshot = DataSnapshot(Values.copy(get(path)))
            Handler(Looper.getMainLooper()).post { listener.onDataChange(snapshot) }
        }
    }

    internal fun addChildListener(path: List<String>, listener: ChildEventListener) {
        synchronized(root) {
            childListeners.add(path to listener)
            val children = (get(path) as? Map<*, *>)?.map { (key, child) -> key as String to Values.copy(child) }
            Handler(Looper.getMainLooper()).post {
                var previous: String? = null
                children?.forEach { (key, child) ->
                    listener.onChildAdded(DataSnapshot(child), previous)
                    previous = key
                }
            }
        }
    }

    internal fun pushKey(): String = synchronized(root) {
        // Real push keys mix a timestamp with random characters. Here the key is a dash, 13 digits
        // of milliseconds and 6 digits of a per-process counter, so time 42 ms with counter 5
        // gives -0000000000042000005.
        String.format("-%013d%06d", System.currentTimeMillis(), pushCount++)
    }

    private fun get(path: List<String>): Any? {
        var node: Any? = root
        for (key in path) node = (node as? Map<*, *>)?.get(key)
        return node
    }

    private fun childKeys(path: List<String>): Set<Any?> = (get(path) as? Map<*, *>)?.keys?.toSet() ?: emptySet()

    @Suppress("UNCHECKED_CAST")
    private fun write(path: List<String>, value: Any?) {
        if (path.isEmpty()) {
            root.clear()
            (value as? Map<String, Any>)?.let { root.putAll(it) }
            return
        }
        val parents = ArrayList<TreeMap<String, Any>>()
        var node = root
        for (key in path.dropLast(1)) {
            parents.add(node)
            node = node[key] as? TreeMap<String, Any> ?: TreeMap<String, Any>().also { node[key] = it }
        }
        if (value == null) node.remove(path.last()) else node[path.last()] = value
        // Like the real database, a node left without children no longer exists.
        for (i in parents.indices.reversed()) {
            if (node.isNotEmpty()) break
            parents[i].remove(path[i])
            node = parents[i]
        }
    }

    private fun related(a: List<String>, b: List<String>): Boolean {
        val n = minOf(a.size, b.size)
        return a.subList(0, n) == b.subList(0, n)
    }

    companion object {
        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance(): FirebaseDatabase = instance

        internal fun split(path: String) = path.split('/').filter { it.isNotEmpty() }
    }
}

class DatabaseReference internal constructor(
    private val database: FirebaseDatabase,
    private val path: List<String>
) {
    fun child(pathString: String) = DatabaseReference(database, path + FirebaseDatabase.split(pathString))

    fun push() = child(database.pushKey())

    fun setValue(value: Any?): Task<Void?> {
        database.set(path, value)
        // The task is complete at once; the real one completes only when the server has taken the
        // write.
        return Tasks.forResult(null)
    }

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        database.addValueListener(path, listener)
        return listener
    }

    fun addListenerForSingleValueEvent(listener: ValueEventListener) = database.addValueListener(path, listener, once = true)

    fun addChildEventListener(listener: ChildEventListener): ChildEventListener {
        database.addChildListener(path, listener)
        return listener
    }
}

/** Turns objects into the stored tree (maps, strings, numbers, booleans) and back. */
private object Values {
    fun store(value: Any?): Any? = when (value) {
        null, is String, is Boolean -> value
        is Int, is Long, is Short, is Byte -> (value as Number).toLong()
        is Number -> value.toDouble()
        is Map<*, *> -> tree(value.entries.map { (k, v) -> k.toString() to v })
        is Collection<*> -> tree(value.mapIndexed { i, v -> i.toString() to v })
        else -> tree(fields(value.javaClass).map { it.name to it.get(value) })
    }

    private fun tree(entries: List<Pair<String, Any?>>): Any? {
        val map = TreeMap<String, Any>()
        for ((key, v) in entries) store(v)?.let { map[key] = it }
        return map.ifEmpty { null }
    }

    fun copy(value: Any?): Any? =
        if (value is Map<*, *>) TreeMap(value.mapValues { copy(it.value) }) else value

    @Suppress("UNCHECKED_CAST")
    fun <T> read(value: Any, type: Class<T>): T? {
        val boxed = when (type) {
            java.lang.Long.TYPE -> java.lang.Long::class.java
            Integer.TYPE -> Integer::class.java
            java.lang.Double.TYPE -> java.lang.Double::class.java
            java.lang.Boolean.TYPE -> java.lang.Boolean::class.java
            else -> type
        }
        return when {
            // Any stored value, maps included, becomes a String through toString(), where the real
            // client throws for a value that is not a string.
            boxed == String::class.java -> value.toString() as T
            boxed == java.lang.Long::class.java -> (value as Number).toLong() as T
            boxed == Integer::class.java -> (value as Number).toInt() as T
            boxed == java.lang.Double::class.java -> (value as Number).toDouble() as T
            boxed.isInstance(value) -> value as T
            value is Map<*, *> -> {
                val obj = type.getDeclaredConstructor().newInstance()
                for (field in fields(type)) {
                    value[field.name]?.let { field.set(obj, read(it, field.type)) }
                }
                obj
            }
            else -> throw DatabaseException("Can't convert ${value.javaClass.name} to ${type.name}")
        }
    }

    /**
     * Takes every non-static, non-transient field up the class chain, private ones included, where
     * the real client maps only public fields and bean getters and setters.
     */
    private fun fields(type: Class<*>): List<Field> {
        val fields = ArrayList<Field>()
        var c: Class<*>? = type
        while (c != null && c != Any::class.java) {
            for (f in c.declaredFields) {
                if (!Modifier.isStatic(f.modifiers) && !Modifier.isTransient(f.modifiers) && !f.isSynthetic) {
                    f.isAccessible = true
                    fields.add(f)
                }
            }
            c = c.superclass
        }
        return fields
    }
}

class DatabaseException(message: String) : RuntimeException(message)
