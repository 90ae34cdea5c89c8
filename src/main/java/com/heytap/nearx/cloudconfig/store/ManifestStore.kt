/*
 * Turns one config trace's directory into manifest query results, and tells one registered
 * listener when that directory becomes available. queryManifests first checks the trace state.
 * Four states return a placeholder manifest without touching the disk. Any other state scans
 * configDir, decodes the file named TapManifest, and gives each of its plugins the path of a
 * matching sibling file. onConfigUpdated swaps configDir when the trace path exists, and
 * setFileListener notifies at once if the trace is already loaded or updated, so configDir and the
 * listener are the state these methods share.
 */
package com.heytap.nearx.cloudconfig.store

import com.heytap.nearx.cloudconfig.bean.ConfigStatus
import com.heytap.nearx.cloudconfig.bean.ConfigTrace
import com.heytap.nearx.cloudconfig.bean.PluginInfo
import com.heytap.nearx.cloudconfig.bean.QueryParams
import com.heytap.nearx.cloudconfig.bean.TapManifest
import com.heytap.nearx.cloudconfig.observer.ConfigObserver
import java.io.File

class ManifestStore(private val configTrace: ConfigTrace) : ConfigObserver<TapManifest> {

    /**
     * Captured once at construction and passed to the listener, while onConfigUpdated compares
     * against the trace's current id.
     */
    private val configId = configTrace.configId
    /**
     * queryManifests reads this field, not the trace path, so a new path is only picked up after
     * onConfigUpdated confirms it exists.
     */
    private var configDir = File(configTrace.configPath)
    /**
     * Holds at most one listener; setFileListener replaces any earlier one.
     */
    private var fileListener: ((String, File) -> Unit)? = null

    private fun notifyListener() {
        fileListener?.invoke(configId, configDir)
    }

    fun queryManifests(queryParams: QueryParams): List<TapManifest> {
        val manifests = mutableListOf<TapManifest>()
        val configFiles = mutableMapOf<String, String>()
        val pluginInfoList = mutableListOf<PluginInfo>()

        // Each of these states yields one plugin-less manifest marked false. For example, state -3
        // gives version -2 with last field 1, and state -2 gives version -3 with last field 2.
        when (configTrace.state) {
            -8 -> {
                manifests.add(TapManifest(configId, configTrace.configVersion, emptyList(), null, false, 1))
            }
            -3 -> {
                manifests.add(TapManifest(configId, -2, emptyList(), null, false, 1))
            }
            -2 -> {
                manifests.add(TapManifest(configId, -3, emptyList(), null, false, 2))
            }
            -1 -> {
                manifests.add(TapManifest(configId, configTrace.configVersion, emptyList(), null, false, 1))
            }
        }
        if (manifests.isNotEmpty()) {
            return manifests
        }

        // A missing or non-directory path returns a default TapManifest. A directory with no
        // usable manifest returns an empty list instead.
        if (configDir.exists() && configDir.isDirectory) {
            configDir.listFiles()?.forEach {
                if (it.name == "TapManifest") {
                    val manifestBytes = it.readBytes()
                    if (it.canRead() && manifestBytes.isNotEmpty()) {
                        manifests.add(TapManifest.ADAPTER.decode(manifestBytes))
                    }
                } else {
                    // Every other entry, subdirectories included, is indexed by name for the
                    // plugin lookup below.
                    configFiles[it.name] = it.absolutePath
                }
            }
            // A dir without a readable, non-empty manifest gives an empty list.
            if (manifests.isEmpty()) {
                return manifests
            }
            // Each plugin takes the first file whose name contains its plugin name. For example,
            // plugin "abc" matches "abc_1.zip". A plugin with no such file gets no path.
            manifests[0].pluginList.forEach { plugin ->
                val fileName = configFiles.filterKeys { it.contains(plugin.pluginName!!) }.values.firstOrNull()
                pluginInfoList.add(plugin.copy(plugin.pluginName, plugin.md5, plugin.size, fileName))
            }
            // Rebuilds the decoded manifest with the resolved plugins, true and 0, which sets it
            // apart from the state placeholders built with false.
            manifests[0] = manifests[0].copy(
                    manifests[0].artifactId, manifests[0].artifactVersion, pluginInfoList,
                    manifests[0].extInfo, true, 0)
        } else {
            return listOf(TapManifest())
        }
        return manifests
    }

    /**
     * configSequence and moduleName are ignored; only the id match and the path's existence
     * decide.
     */
    override fun onConfigUpdated(configId: String, configSequence: Int, moduleName: String) {
        val newFile = File(configTrace.configPath)
        if (configTrace.configId == configId && newFile.exists()) {
            configDir = newFile
            notifyListener()
        }
    }

    fun setFileListener(fileListener: (String, File) -> Unit) {
        // Registering the same listener again does nothing, so it is not notified twice.
        if (this.fileListener != fileListener) {
            this.fileListener = fileListener
            // Lets a listener registered after loading still receive the current directory right
            // away.
            if (ConfigStatus.isLoaded(configTrace.status) || ConfigStatus.isUpdated(configTrace.status)) {
                notifyListener()
            }
        }
    }
}
