// Stand-in for com.google.firebase.crashlytics.CustomKeysAndValues (Firebase Crashlytics SDK; it can't start here):
// a batch of custom keys for FirebaseCrashlytics.setCustomKeys.
package com.google.firebase.crashlytics

class CustomKeysAndValues private constructor(internal val keysAndValues: Map<String, String>) {
    class Builder {
        private val keysAndValues = LinkedHashMap<String, String>()

        /** A null value is kept as "null", as String.valueOf would write it. */
        fun putString(key: String, value: String?): Builder = apply { keysAndValues[key] = value.toString() }

        fun build(): CustomKeysAndValues = CustomKeysAndValues(LinkedHashMap(keysAndValues))
    }
}
