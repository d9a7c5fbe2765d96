package app.audio

/**
 * The custom action of a control: the name of its session command and the extras it carries.
 */
data class CustomAction(
    val name: String,
    val extras: Map<*, *>,
)
