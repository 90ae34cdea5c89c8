/*
 * Checks how ManifestStore turns a ConfigTrace's directory into manifests and when it calls its
 * file listener. Each store reads a JUnit temporary folder with config id cfg and version 7; the
 * tests vary only its state, status or path.
 */
package com.heytap.nearx.cloudconfig.store

import com.heytap.nearx.cloudconfig.bean.ConfigStatus
import com.heytap.nearx.cloudconfig.bean.ConfigTrace
import com.heytap.nearx.cloudconfig.bean.PluginInfo
import com.heytap.nearx.cloudconfig.bean.QueryParams
import com.heytap.nearx.cloudconfig.bean.TapManifest
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class ManifestStoreTest {
    @get:Rule
    val folder = TemporaryFolder()

    private fun store(state: Int = 0, status: Int = ConfigStatus.INIT, path: String = folder.root.path) =
            ManifestStore(ConfigTrace("cfg", path, 7, state, status))

    @Test
    fun manifestIsReadFromTheConfigDirWithEachPluginsFile() {
        val manifest = TapManifest("cfg", 7, listOf(PluginInfo("abc", "md5-abc", 3L, null)), "ext", null, null)
        folder.newFile("TapManifest").writeBytes(manifest.encode())
        val plugin = folder.newFile("abc_1.zip")
        folder.newFile("other.bin")
        // Reading from the directory adds the plugin file's absolute path and sets true and 0 as
        // the last two fields, while other.bin, which matches no plugin name, is ignored.
        val expected = manifest.copy("cfg", 7, listOf(PluginInfo("abc", "md5-abc", 3L, plugin.absolutePath)), "ext", true, 0)
        assertEquals(listOf(expected), store().queryManifests(QueryParams()))
    }

    @Test
    fun aDirWithoutAManifestGivesNoneAndAPluginWithoutAFileGetsNoPath() {
        folder.newFile("abc_1.zip")
        // A plugin file without a TapManifest beside it gives an empty list, not a placeholder.
        assertEquals(emptyList<TapManifest>(), store().queryManifests(QueryParams()))
        val manifest = TapManifest("cfg", 7, listOf(PluginInfo("xyz", "md5-xyz", 3L, null)), null, null, null)
        folder.newFile("TapManifest").writeBytes(manifest.encode())
        // xyz has no file of its own, so its path stays null, yet the manifest still gets true and
        // 0.
        assertEquals(listOf(manifest.copy("cfg", 7, manifest.pluginList, null, true, 0)), store().queryManifests(QueryParams()))
    }

    @Test
    fun placeholderStatesAndAMissingDirSkipTheFiles() {
        // Each negative state gives exactly one manifest built from the trace, not from the files;
        // for -2 and -3 that state also becomes the version, and only -3 gives 2 in the last
        // field.
        val placeholders = listOf(-8, -3, -2, -1).map { store(state = it).queryManifests(QueryParams()).single() }
        assertEquals(listOf(
                TapManifest("cfg", 7, emptyList(), null, false, 1),
                TapManifest("cfg", -2, emptyList(), null, false, 1),
                TapManifest("cfg", -3, emptyList(), null, false, 2),
                TapManifest("cfg", 7, emptyList(), null, false, 1)), placeholders)
        // A missing directory with state 0 gives one default TapManifest.
        assertEquals(listOf(TapManifest()), store(path = File(folder.root, "missing").path).queryManifests(QueryParams()))
    }

    @Test
    fun listenerHearsItsConfigsUpdates() {
        val heard = mutableListOf<String>()
        val listener: (String, File) -> Unit = { id, dir -> heard.add("$id ${dir.name}") }
        val loaded = store(status = ConfigStatus.LOADED)
        loaded.setFileListener(listener)
        // Setting the same listener twice makes it fire twice for each update, so duplicates are
        // not merged.
        loaded.setFileListener(listener)
        // An update for another config id reaches no listener.
        loaded.onConfigUpdated("other", 2, "module")
        loaded.onConfigUpdated("cfg", 2, "module")
        assertEquals(listOf("cfg ${folder.root.name}", "cfg ${folder.root.name}"), heard)

        heard.clear()
        // With a missing directory and INIT status the listener is never called.
        val notLoaded = store(path = File(folder.root, "missing").path)
        notLoaded.setFileListener(listener)
        notLoaded.onConfigUpdated("cfg", 2, "module")
        assertEquals(emptyList<String>(), heard)
    }
}
