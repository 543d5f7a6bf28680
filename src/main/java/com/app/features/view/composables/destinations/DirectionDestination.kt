/*
 * Gives argument-free destinations a short alias and supplies the pieces for destinations that
 * carry one whole object. ObjectNavType turns an object into a route-safe string and back, and
 * stores it in a Bundle as a Parcelable or a Serializable. ObjectArgDestination builds the route
 * template and the Direction from that nav type. It also reads the object back from a Bundle or a
 * SavedStateHandle, throwing when the argument is absent.
 */
package com.app.features.view.composables.destinations

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NamedNavArgument
import androidx.navigation.navArgument
import com.ramcosta.composedestinations.navargs.DestinationsNavType
import com.ramcosta.composedestinations.navargs.DestinationsNavTypeSerializer
import com.ramcosta.composedestinations.navargs.parcelable.DefaultParcelableNavTypeSerializer
import com.ramcosta.composedestinations.navargs.primitives.DECODED_NULL
import com.ramcosta.composedestinations.navargs.primitives.ENCODED_NULL
import com.ramcosta.composedestinations.navargs.serializable.DefaultSerializableNavTypeSerializer
import com.ramcosta.composedestinations.navargs.utils.encodeForRoute
import com.ramcosta.composedestinations.spec.DestinationSpec
import com.ramcosta.composedestinations.spec.Direction
import com.ramcosta.composedestinations.spec.DirectionDestinationSpec
import java.io.Serializable

/** A destination without navigation arguments: it is its own Direction. */
typealias DirectionDestination = DirectionDestinationSpec

/**
 * Carries one Parcelable or Serializable object as a navigation argument: in the route it is the
 * object's serialized form, in the back stack entry's arguments the object itself.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION")
class ObjectNavType<T : Any>(private val type: Class<T>) : DestinationsNavType<T?>() {

    /**
     * This check is made once per nav type. A class that is both Parcelable and Serializable takes
     * the Parcelable path.
     */
    private val isParcelable = Parcelable::class.java.isAssignableFrom(type)

    /**
     * Both serializers are cast to a single Any-typed field, so the rest of the class can use one
     * code path whatever the object's kind.
     */
    private val serializer: DestinationsNavTypeSerializer<Any> =
        (if (isParcelable) DefaultParcelableNavTypeSerializer(type as Class<out Parcelable>)
        else DefaultSerializableNavTypeSerializer()) as DestinationsNavTypeSerializer<Any>

    /**
     * The bundle storage follows the same choice as the serializer, so put and get agree on the
     * form in which the object is stored.
     */
    override fun put(bundle: Bundle, key: String, value: T?) {
        if (isParcelable) bundle.putParcelable(key, value as Parcelable?)
        else bundle.putSerializable(key, value as Serializable?)
    }

    /**
     * The untyped Bundle.get is followed by an unchecked cast, so the type is not verified at this
     * point.
     */
    override fun get(bundle: Bundle, key: String): T? = bundle.get(key) as T?

    override fun parseValue(value: String): T? =
        if (value == DECODED_NULL) null else serializer.fromRouteString(value) as T

    /**
     * null becomes ENCODED_NULL, which parseValue recognises after decoding as DECODED_NULL. Any
     * other value is serialized and then encoded so that it fits in one path segment.
     */
    override fun serializeValue(value: T?): String =
        if (value == null) ENCODED_NULL else encodeForRoute(serializer.toRouteString(value))

    /**
     * A SavedStateHandle already holds the object itself, so no parsing happens here.
     */
    override fun get(savedStateHandle: SavedStateHandle, key: String): T? = savedStateHandle.get<T>(key)
}

/**
 * A destination whose one navigation argument is an object: `XDestination(value)` gives the
 * Direction to it, and its Content reads the object back as navArgs.
 */
abstract class ObjectArgDestination<T : Any>(
    final override val baseRoute: String,
    private val argName: String,
    type: Class<T>,
) : DestinationSpec<T> {

    /**
     * One nav type per destination object; it is shared by arguments, invoke and both argsFrom
     * methods.
     */
    private val navType = ObjectNavType(type)

    /**
     * For example, AchievementInfoDestination gives "achievement_info/{achievement}".
     */
    override val route: String get() = "$baseRoute/{$argName}"

    /**
     * A new list is built on each read, with the object's nav type attached to argName.
     */
    override val arguments: List<NamedNavArgument>
        get() = listOf(navArgument(argName) { type = navType })

    /**
     * The whole object is serialized into the path. For example,
     * PlaylistScreenDestination(playlist) gives "playlist_screen/" followed by the encoded
     * playlist.
     */
    override operator fun invoke(navArgs: T): Direction =
        Direction("$baseRoute/${navType.serializeValue(navArgs)}")

    /**
     * If the argument is absent, this throws, naming the argument. The navArgs seen by a
     * subclass's Content is therefore never null.
     */
    override fun argsFrom(bundle: Bundle?): T =
        navType.safeGet(bundle, argName) ?: throw RuntimeException("'$argName' argument is mandatory, but was not present!")

    /**
     * This has the same mandatory rule as the Bundle overload, applied to a view model's
     * SavedStateHandle.
     */
    override fun argsFrom(savedStateHandle: SavedStateHandle): T =
        navType.get(savedStateHandle, argName) ?: throw RuntimeException("'$argName' argument is mandatory, but was not present!")
}
