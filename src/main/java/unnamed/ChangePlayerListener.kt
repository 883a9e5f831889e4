package unnamed

/**
 * Told which row's player is now the playing one: its adapter position, or -1 once it stopped.
 */
interface ChangePlayerListener {
    fun onChangePlayer(position: Int)
}
