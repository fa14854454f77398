// Stand-in for Cloud Firestore (com.google.firebase.firestore), which cannot be fetched here; only
// the members this project calls.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task

/** An in-memory store shared by the whole process. Documents are kept in insertion order. */
class FirebaseFirestore private constructor() {

    private val collections = HashMap<String, MutableList<Map<String, Any?>>>()

    fun collection(collectionPath: String): CollectionReference =
        CollectionReference(this, collectionPath)

    internal fun addDocument(collectionPath: String, data: Map<String, Any?>) {
        synchronized(collections) {
            collections.getOrPut(collectionPath) { mutableListOf() }.add(data)
        }
    }

    internal fun documents(collectionPath: String): List<Map<String, Any?>> =
        synchronized(collections) { collections[collectionPath]?.toList() ?: emptyList() }

    companion object {
        private val instance = FirebaseFirestore()

        fun getInstance(): FirebaseFirestore = instance
    }
}

/**
 * Immutable; each call returns a new query. Filters apply first, then ordering, then the limit,
 * whatever order the calls were made in. Ordering by a field leaves out documents without it.
 */
open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val collectionPath: String,
    private val filters: List<Pair<String, Any?>>,
    private val orders: List<Pair<String, Direction>>,
    private val maxCount: Long?,
) {

    enum class Direction { ASCENDING, DESCENDING }

    fun whereEqualTo(field: String, value: Any?): Query =
        Query(firestore, collectionPath, filters + (field to normalize(value)), orders, maxCount)

    fun orderBy(field: String, direction: Direction): Query =
        Query(firestore, collectionPath, filters, orders + (field to direction), maxCount)

    fun limit(limit: Long): Query {
        require(limit > 0) { "limit must be positive, was $limit" }
        return Query(firestore, collectionPath, filters, orders, limit)
    }

    /** Fails, rather than guessing, when an ordered field holds values that cannot be compared. */
    fun get(): Task<QuerySnapshot> {
        val matches = try {
            matchingDocuments()
        } catch (e: IllegalArgumentException) {
            return Task(null, e)
        }
        return Task(QuerySnapshot(matches.map { DocumentSnapshot(it) }), null)
    }

    private fun matchingDocuments(): List<Map<String, Any?>> {
        var docs = firestore.documents(collectionPath).filter { doc ->
            val filtersMatch = filters.all { (field, value) ->
                doc.containsKey(field) && sameValue(doc[field], value)
            }
            filtersMatch && orders.all { (field, _) -> doc.containsKey(field) }
        }
        if (orders.isNotEmpty()) {
            val comparator = Comparator<Map<String, Any?>> { a, b ->
                for ((field, direction) in orders) {
                    val c = compareFieldValues(a[field], b[field])
                    if (c != 0) return@Comparator if (direction == Direction.DESCENDING) -c else c
                }
                0
            }
            docs = docs.sortedWith(comparator)
        }
        val count = maxCount ?: return docs
        return docs.take(minOf(count, Int.MAX_VALUE.toLong()).toInt())
    }
}

class CollectionReference internal constructor(
    firestore: FirebaseFirestore,
    collectionPath: String,
) : Query(firestore, collectionPath, emptyList(), emptyList(), null) {

    /** Keeps a copy of [data]; later changes to the caller's map do not reach the store. */
    fun add(data: Map<String, Any?>): Task<Unit> {
        firestore.addDocument(collectionPath, data.mapValues { normalize(it.value) })
        return Task(Unit, null)
    }
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>)

class DocumentSnapshot internal constructor(private val data: Map<String, Any?>) {

    /**
     * Cloud Firestore throws when the field holds a non-string, but this stub gives null.
     */
    fun getString(field: String): String? = data[field] as? String

    fun getLong(field: String): Long? = (data[field] as? Number)?.toLong()
}

/**
 * Whole numbers are kept as Long and fractional ones as Double, so Int and Long values compare
 * equal.
 */
private fun normalize(value: Any?): Any? = when (value) {
    is Int -> value.toLong()
    is Short -> value.toLong()
    is Byte -> value.toLong()
    is Float -> value.toDouble()
    else -> value
}

private fun sameValue(a: Any?, b: Any?): Boolean =
    if (a is Number && b is Number) compareFieldValues(a, b) == 0 else a == b

/**
 * Null sorts first. Numbers compare numerically; strings and booleans compare only with their own
 * kind.
 */
private fun compareFieldValues(a: Any?, b: Any?): Int = when {
    // Cloud Firestore orders mixed types by a fixed type order, where this stub throws.
    a == null && b == null -> 0
    a == null -> -1
    b == null -> 1
    a is Long && b is Long -> a.compareTo(b)
    a is Number && b is Number -> a.toDouble().compareTo(b.toDouble())
    a is String && b is String -> a.compareTo(b)
    a is Boolean && b is Boolean -> a.compareTo(b)
    else -> throw IllegalArgumentException("cannot order $a against $b")
}
