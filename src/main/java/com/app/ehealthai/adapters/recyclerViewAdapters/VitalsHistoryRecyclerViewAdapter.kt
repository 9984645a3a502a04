package com.app.ehealthai.adapters.recyclerViewAdapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.ehealthai.R
import com.app.ehealthai.doctor.models.responses.VitalsData

/**
 * The patient's saved vitals on the MyVitals history tab, one set a row.
 */
class VitalsHistoryRecyclerViewAdapter(val context: Context, val vitalsList: List<VitalsData>) :
    RecyclerView.Adapter<VitalsHistoryRecyclerViewAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_vitals_history_recycler_view, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return vitalsList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(vitalsList[position])
    }

    /**
     * Also used by VitalsConfirmation, whose layout includes the same row.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val bp: TextView by lazy { itemView.findViewById(R.id.vbp) }
        val sugar: TextView by lazy { itemView.findViewById(R.id.vsugar) }
        val temp: TextView by lazy { itemView.findViewById(R.id.vtemp) }
        val height: TextView by lazy { itemView.findViewById(R.id.vheight) }
        val weight: TextView by lazy { itemView.findViewById(R.id.vweight) }
        val pulse: TextView by lazy { itemView.findViewById(R.id.vpulse) }
        val oxygen: TextView by lazy { itemView.findViewById(R.id.voxygen) }
        val breathing: TextView by lazy { itemView.findViewById(R.id.vbreathing) }

        /**
         * Shows each value in the unit it was entered in; a value is whole part plus the decimal
         * part (temparature_ad, height_ad, already starting with the dot), as MyVitals hands them on.
         */
        fun bind(v: VitalsData) {
            val c = itemView.context
            bp.text = c.getString(R.string.vitals_row_bp, v.bp1val.orEmpty(), v.bp2val.orEmpty())
            sugar.text = c.getString(R.string.vitals_row_sugar, v.sugar_type.orEmpty(), v.sugarval.orEmpty())
            val temparature = if (v.tempunit == "°C") v.temparature_c else v.temparature_f
            temp.text = c.getString(
                R.string.vitals_row_temperature,
                temparature.orEmpty(), v.temparature_ad.orEmpty(), v.tempunit.orEmpty()
            )
            // In ft the whole feet travel as height_inch, and heightfval holds the inches field.
            val heightval = if (v.heightunit == "cm") v.height_cm else v.height_inch
            height.text = if (v.heightfval.isNullOrEmpty()) {
                c.getString(R.string.vitals_row_height, heightval.orEmpty(), v.height_ad.orEmpty(), v.heightunit.orEmpty())
            } else {
                c.getString(
                    R.string.vitals_row_height_inches,
                    heightval.orEmpty(), v.height_ad.orEmpty(), v.heightunit.orEmpty(), v.heightfval
                )
            }
            val weightval = if (v.weightunit == "Kg") v.weight_kg else v.weight_lb
            weight.text = c.getString(R.string.vitals_row_weight, weightval.orEmpty(), v.weightunit.orEmpty())
            showRange(pulse, R.string.vitals_row_pulse, v.pulseval, v.pulse2val)
            showRange(oxygen, R.string.vitals_row_oxygen, v.oxygenval, v.oxygen2val)
            showRange(breathing, R.string.vitals_row_breathing, v.breathingval, v.breathing2val)
        }

        // Pulse, oxygen and breathing are under "More vitals" on the form and may be left out; a
        // range with neither end is not shown.
        private fun showRange(view: TextView, format: Int, from: String?, to: String?) {
            view.text = itemView.context.getString(format, from.orEmpty(), to.orEmpty())
            view.visibility = if (from.isNullOrEmpty() && to.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }
}
