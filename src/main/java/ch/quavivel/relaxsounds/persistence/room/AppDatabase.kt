/*
 * Wraps four Room DAOs and turns their row models into domain sounds, scenes and groups. Sound
 * conversion needs the group list from getGroups, which loads it once and keeps it until
 * updateGroups clears it. Scenes are built in two steps: the scene rows are read first, then their
 * scene-sound links and the linked sounds, and buildScenes joins them. Saving scenes writes any
 * unseen sounds first, then the scene rows, then replaces each scene's sound links. Searches build
 * bound LIKE queries on the name column.
 */
package ch.quavivel.relaxsounds.persistence.room

import androidx.room.RoomDatabase
import androidx.sqlite.db.SimpleSQLiteQuery
import app.data.SoundGroups
import app.persistence.dao.GroupDao
import app.persistence.dao.I18nDao
import app.persistence.dao.SceneDao
import app.persistence.dao.SoundDao
import ch.quavivel.relaxsounds.model.Scene
import ch.quavivel.relaxsounds.model.Sound
import ch.quavivel.relaxsounds.model.SoundGroup
import ch.quavivel.relaxsounds.model.SoundSetting
import ch.quavivel.relaxsounds.model.SoundSource
import ch.quavivel.relaxsounds.persistence.room.model.RoomGroup
import ch.quavivel.relaxsounds.persistence.room.model.RoomI18n
import ch.quavivel.relaxsounds.persistence.room.model.RoomScene
import ch.quavivel.relaxsounds.persistence.room.model.RoomSceneSound
import ch.quavivel.relaxsounds.persistence.room.model.RoomSound
import java.util.Locale

abstract class AppDatabase : RoomDatabase() {

    protected abstract fun groupDao(): GroupDao

    protected abstract fun soundDao(): SoundDao

    protected abstract fun sceneDao(): SceneDao

    protected abstract fun i18nDao(): I18nDao

    /**
     * Lazy, so each abstract DAO accessor is called at most once per database instance, on first
     * use.
     */
    protected val groupDao by lazy { groupDao() }

    protected val i18nDao by lazy { i18nDao() }

    protected val soundDao by lazy { soundDao() }

    protected val sceneDao by lazy { sceneDao() }

    /**
     * Null means the groups are not loaded yet or were cleared by updateGroups.
     */
    private var groups: SoundGroups? = null

    private fun loadGroups() =
        groupDao.getGroups()
            .map { it.convert() }
            .let { SoundGroups(it) }
            .also { groups = it }

    private fun findExistingSoundIds(soundIds: List<String>): List<String> =
        soundDao.getExistingSoundIds(soundIds)

    /**
     * Every term must match. For example, ["rain","wind"] gives "SELECT * FROM sound WHERE name
     * LIKE ? AND name LIKE ?" with the arguments "%rain%" and "%wind%".
     */
    fun searchSounds(query: List<String>): List<Sound> =
        soundDao
            .getSoundsByQuery(query.buildQuery("sound"))
            .map { it.convert(getGroups()) }

    fun searchScenes(query: List<String>): List<Scene> =
        sceneDao
            .getScenesByQuery(query.buildQuery("scene"))
            .buildScenes()

    /**
     * When true, the row stays but is flagged, so getDeletedSceneIds still reports it; when false,
     * the row is removed.
     */
    fun deleteScene(
        sceneId: String,
        onlyMarkAsDeleted: Boolean = false
    ) {
        if (onlyMarkAsDeleted) sceneDao.setSceneDeleted(sceneId, true)
        else sceneDao.deleteScene(sceneId)
    }

    fun deleteSound(soundId: String) {
        soundDao.deleteSound(soundId)
    }

    fun getDeletedSceneIds(): List<String> = sceneDao.getDeletedSceneIds()

    /**
     * Groups are loaded on first use and kept until updateGroups stores new ones. loadGroups
     * assigns the field, so the !! below always holds.
     */
    fun getGroups(): SoundGroups {
        if (groups == null) {
            loadGroups()
        }
        return groups!!
    }

    /**
     * Returns null when no row exists. buildScenes returns one scene per input row, so
     * firstOrNull() finds the row's scene when there is one.
     */
    fun getScene(sceneId: String): Scene? =
        listOfNotNull(sceneDao.getScene(sceneId))
            .buildScenes()
            .firstOrNull()

    fun getScenesSortedByName(): List<Scene> =
        sceneDao.getScenes()
            .buildScenes()
            .sortedWith(SceneNameComparator())

    fun getSound(soundId: String): Sound = soundDao.getSound(soundId).convert(getGroups())

    /**
     * Null reads all sounds; any list, even an empty one, restricts the read to those ids.
     */
    fun getSounds(soundIds: List<String>? = null): List<Sound> =
        (if (soundIds == null) soundDao.getSounds() else soundDao.getSoundsByIds(soundIds))
            .map { it.convert(getGroups()) }

    fun getSoundsByGroup(groupId: String): List<Sound> =
        soundDao.getSoundsByGroup(groupId)
            .map { it.convert(getGroups()) }

    fun hasSounds() = soundDao.hasSounds()

    fun markSceneDeleted(
        sceneId: String,
        deleted: Boolean
    ) {
        sceneDao.setSceneDeleted(sceneId, deleted)
    }

    fun replaceI18nEntries(i18nEntries: List<RoomI18n>) {
        // The delete runs first so the table ends up holding exactly the given entries.
        i18nDao.deleteAll()
        i18nDao.insertI18n(i18nEntries)
    }

    /**
     * Sounds are written before the links that refer to them. Old links are deleted before the
     * insert, so a scene's previous sounds don't linger. Any scene that has sounds needs a
     * non-null id, and so do its sounds, or the !! calls throw.
     */
    fun saveScenes(scenes: List<Scene>, source: SoundSource) {
        saveSoundsFromScenes(scenes, source)
        sceneDao.insertScenes(scenes.map { RoomScene.convert(it) })
        sceneDao.deleteSceneSounds(scenes.mapNotNull { it.id })
        sceneDao.insertSceneSounds(
            scenes.flatMap { scene ->
                scene.sounds?.map {
                    RoomSceneSound(
                        scene.id!!,
                        it.key.id!!,
                        it.value
                    )
                }.orEmpty()
            }
        )
    }

    private fun saveSoundsFromScenes(scenes: List<Scene>, source: SoundSource) {
        // Only sounds whose ids are not stored yet are inserted. For example, if a and b are given
        // and a exists, only b is written. Sounds with a null id are never inserted, and existing
        // sounds are not updated here.
        val sounds = scenes.mapNotNull { it.sounds }.flatMap { it.keys }.distinct()
        val soundIds = sounds.filter { it.id != null }.map { it.id!! }
        val newSoundIds = soundIds - findExistingSoundIds(soundIds)
        val newSounds = sounds.filter { newSoundIds.contains(it.id) }
        soundDao.insertSounds(newSounds.map { RoomSound.convert(it, source) })
    }

    fun saveSound(sound: Sound, source: SoundSource) = saveSounds(listOf(sound), source)

    fun saveSounds(sounds: List<Sound>, source: SoundSource) {
        // Sounds are split by whether their id is found. Unknown ones, including those with a null
        // id, go to insertSounds; known ones go to saveSounds.
        val existingSounds = soundDao.getSoundsByIds(sounds.filter { it.id != null }.map { it.id!! }).map { it.id }.toHashSet()
        soundDao.insertSounds(
            sounds
                .filter { existingSounds.contains(it.id).not() }
                .map { RoomSound.convert(it, source) }
        )
        soundDao.saveSounds(
            sounds
                .filter { existingSounds.contains(it.id) }
                .map { RoomSound.convert(it, source) }
        )
    }

    /**
     * Ids already stored are updated and the rest are inserted. Stored groups missing from the
     * list are left as they are.
     */
    fun updateGroups(groups: List<SoundGroup>) {
        val existingGroups = groupDao.getGroups().map { it.id }
        val knownGroups = groups.filter { existingGroups.contains(it.id) }
        val newGroups = groups.filterNot { existingGroups.contains(it.id) }
        groupDao.updateGroups(knownGroups.map { RoomGroup.convert(it) })
        groupDao.insertGroups(newGroups.map { RoomGroup.convert(it) })
        // Clears the cache so the next getGroups reloads from the table.
        this.groups = null
    }

    // Attaches to each scene its sounds together with their settings.
    private fun List<RoomScene>.buildScenes(): List<Scene> {
        // Links for all scenes are fetched in one call, and each linked sound is read once.
        val sceneSounds = sceneDao.getSceneSounds(map { it.id })
        val sounds = getSounds(sceneSounds.map { it.sound }.distinct()).associateBy { it.id }
        val soundSettings = mutableMapOf<String?, Map<Sound, SoundSetting>>()
        sceneSounds.forEach {
            // A link whose sound is not found is skipped.
            val sound = sounds[it.sound] ?: return@forEach
            // Settings are gathered per scene; a repeated sound in the same scene keeps its last
            // setting.
            soundSettings[it.scene] = (
                soundSettings[it.scene]?.plus(mapOf(sound to it.setting))
                    ?: mapOf(sound to it.setting)
                )
        }
        // A scene without links gets an empty map. The output has the same size and order as the
        // input rows.
        return map { it.convert(soundSettings[it.id] ?: emptyMap()) }
    }

    // Each search term is bound as a LIKE argument instead of being put into the SQL text.
    private fun List<String>.buildQuery(tableName: String): SimpleSQLiteQuery =
        joinToString(" AND ") { "name LIKE ?" }
            .let { SimpleSQLiteQuery("SELECT * FROM $tableName WHERE $it", this.map { term -> "%$term%" }.toTypedArray()) }

    internal class SceneNameComparator : Comparator<Scene> {
        override fun compare(
            first: Scene,
            second: Scene
        ) = compareValues(first.name?.lowercase(Locale.getDefault()), second.name?.lowercase(Locale.getDefault()))
    }
}
