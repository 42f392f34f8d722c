/*
 * Shows payment plans as a list of buttons and reports the tapped plan to a listener. The
 * passed-in list is filtered in place when the adapter is built, so the caller's list loses the
 * removed plans too, and adapter positions map straight onto what remains. Each holder keeps the
 * plan it was last bound to, so a click reports the plan it currently shows.
 */
package com.x9453.vpn.ui.plan

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.x9453.vpn.data.dto.PayPlan
import com.x9453.vpn.qcdn.gtb.R

class PayPlanAdapter(
    private val context: Context,
    private val plans: MutableList<PayPlan>,
    private val listener: OnPayPlanClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    init {
        // Outside the IAB build only plans whose name starts with "yfkj" are kept
        if ("HSVPN_GTB" != "HSVPN_IAB") {
            // Walks backwards so that removing an item does not shift the indexes still to be
            // checked.
            for (i in plans.size-1 downTo 0) {
                if (!plans[i].name?.startsWith("yfkj")!!) {
                    plans.removeAt(i)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return PlanViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_plan,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return plans.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as PlanViewHolder).bind(plans[position])
    }

    inner class PlanViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        private val btnPlan: Button = view.findViewById(R.id.btnPlan)

        lateinit var item: PayPlan

        init {
            btnPlan.setOnClickListener(this)
        }

        @SuppressLint("SetTextI18n")
        fun bind(item: PayPlan) {
            this.item = item
            // Reads as "$ amount currency / period", where the period comes from getPayName and
            // may be empty.
            btnPlan.text = "$ ${item.priceAmount} ${item.priceCurrency} / ${getPayName(item.name)}"
        }

        override fun onClick(view: View?) {
            listener.onPayPlanClick(item)
        }
    }

    /**
     * Turns the part after the separator into a period in words: split at underscores, "yfkj_30d"
     * gives ["yfkj", "30d"], and the d is replaced by the day string, giving 30 followed by that
     * word. A name that does not split into exactly two parts, or whose second part ends in none
     * of d, m or y, yields an empty string.
     */
    private fun getPayName(name: String?) : String {
        if (name == null) {
            return ""
        }
        val names : List<String> = if ("HSVPN_GTB" != "HSVPN_IAB")  {
            name.split("_")
        } else {
            name.split(".")
        };
        if (names.size != 2) {
            return ""
        }
        return if (names[1].endsWith("d")) {
            names[1].replace("d", context.getString(R.string.day))
        } else if (names[1].endsWith("m")) {
            names[1].replace("m", context.getString(R.string.month))
        } else if (names[1].endsWith("y")) {
            names[1].replace("y", context.getString(R.string.year))
        } else {
            ""
        }
    }

    interface OnPayPlanClickListener {
        fun onPayPlanClick(payPlan: PayPlan)
    }
}
