/*
 * Renders a list of apps as RecyclerView rows, each showing name, package id, installed and latest
 * version, a status chip, an auto-update label, an install or update button and, for keepAlive
 * apps, a monitor toggle. The caller pushes data through submit, which replaces the whole list and
 * the set of package ids whose monitor is stopped, then redraws every row. Row clicks go only to
 * the two constructor callbacks, and the adapter changes no state of its own on a click, so a row
 * changes only after the caller calls submit again.
 */
package kr.co.fenrirex.setopupdater.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kr.co.fenrirex.setopupdater.R
import kr.co.fenrirex.setopupdater.databinding.ItemAppBinding
import kr.co.fenrirex.setopupdater.model.AppInfo
import kr.co.fenrirex.setopupdater.model.AppStatus

/**
 * Both callbacks receive the AppInfo that was bound to the row when it was last drawn.
 */
class AppListAdapter(
    private val onPrimaryClick: (AppInfo) -> Unit,
    private val onMonitorToggle: (AppInfo) -> Unit,
) : RecyclerView.Adapter<AppListAdapter.VH>() {

    private val items = mutableListOf<AppInfo>()
    /**
     * Package ids whose monitor is stopped; a keepAlive app whose id is absent here is shown as
     * running.
     */
    private var disabledMonitors: Set<String> = emptySet()

    fun submit(list: List<AppInfo>, disabled: Set<String>) {
        // The list is copied into the adapter's own list, so later edits to the caller's list do
        // not reach the rows until the next submit.
        items.clear()
        items.addAll(list)
        disabledMonitors = disabled
        // Every row is rebound with no diffing, so each submit costs a full redraw.
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val b = ItemAppBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VH(b)
    }

    override fun onBindViewHolder(holder: VH, position: Int) = holder.bind(items[position])

    inner class VH(private val b: ItemAppBinding) : RecyclerView.ViewHolder(b.root) {
        // Views are recycled between rows, so every branch below sets each property it touches,
        // never leaving a value from a previous row.
        fun bind(app: AppInfo) {
            val ctx = b.root.context
            b.appName.text = app.name
            b.packageId.text = app.packageId
            b.versionInstalled.text = if (app.isInstalled)
                ctx.getString(R.string.version_installed_fmt, app.installedVersion)
            else
                ctx.getString(R.string.version_not_installed)
            b.versionLatest.text = ctx.getString(R.string.version_latest_fmt, app.latestVersion)

            // 상태 배지 + 버튼 스타일
            when (app.status) {
                AppStatus.INSTALLED -> {
                    b.statusChip.text = ctx.getString(R.string.status_installed)
                    b.statusChip.setBackgroundResource(R.drawable.bg_chip_success)
                }
                AppStatus.UPDATE_AVAILABLE -> {
                    b.statusChip.text = ctx.getString(R.string.status_update_available)
                    b.statusChip.setBackgroundResource(R.drawable.bg_chip_warning)
                }
                AppStatus.NOT_INSTALLED -> {
                    b.statusChip.text = ctx.getString(R.string.status_not_installed)
                    b.statusChip.setBackgroundResource(R.drawable.bg_chip_neutral)
                }
            }

            b.autoUpdateLabel.text = if (app.autoUpdate)
                ctx.getString(R.string.auto_update_on)
            else
                ctx.getString(R.string.auto_update_off)

            b.primaryAction.visibility = View.VISIBLE
            when (app.status) {
                AppStatus.INSTALLED -> {
                    b.primaryAction.text = ctx.getString(R.string.status_installed)
                    b.primaryAction.setBackgroundResource(R.drawable.bg_button_disabled)
                    b.primaryAction.isEnabled = false
                    // The listener is cleared so a view recycled from an UPDATE_AVAILABLE or
                    // NOT_INSTALLED row does not keep that row's click handler.
                    b.primaryAction.setOnClickListener(null)
                }
                AppStatus.UPDATE_AVAILABLE -> {
                    b.primaryAction.text = ctx.getString(R.string.action_update)
                    b.primaryAction.setBackgroundResource(R.drawable.bg_button_primary)
                    b.primaryAction.isEnabled = true
                    b.primaryAction.setOnClickListener { onPrimaryClick(app) }
                }
                AppStatus.NOT_INSTALLED -> {
                    b.primaryAction.text = ctx.getString(R.string.action_install)
                    b.primaryAction.setBackgroundResource(R.drawable.bg_button_primary)
                    b.primaryAction.isEnabled = true
                    b.primaryAction.setOnClickListener { onPrimaryClick(app) }
                }
            }

            // 모니터 토글 — keepAlive 앱일 때만 표시
            if (app.keepAlive) {
                b.monitorToggle.visibility = View.VISIBLE
                // Example: if app.packageId is in disabledMonitors, enabled is false, so the
                // toggle reads monitor_start on the neutral chip, and a click calls
                // onMonitorToggle.
                val enabled = app.packageId !in disabledMonitors
                b.monitorToggle.text = ctx.getString(
                    if (enabled) R.string.monitor_stop else R.string.monitor_start
                )
                b.monitorToggle.setBackgroundResource(
                    if (enabled) R.drawable.bg_chip_success else R.drawable.bg_chip_neutral
                )
                b.monitorToggle.setOnClickListener { onMonitorToggle(app) }
            } else {
                // GONE also frees the row's space, and it resets a recycled view that was VISIBLE
                // for a keepAlive app.
                b.monitorToggle.visibility = View.GONE
            }
        }
    }
}
