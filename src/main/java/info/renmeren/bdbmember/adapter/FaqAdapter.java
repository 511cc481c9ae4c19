/*
 * Shows FAQ entries as expandable rows: tapping a row's question card shows or hides its
 * description block and flips the arrow icon. Expansion lives only in each row's view visibility.
 * onBindViewHolder resets every bound row to collapsed, so an expanded row that is rebound, for
 * example after scrolling away and back, appears collapsed again.
 */
package info.renmeren.bdbmember.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.renmeren.bdbmember.R;
import info.renmeren.bdbmember.model.FAQResponse;

import java.util.ArrayList;

public class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.ViewHolder> {

    Context context;
    ArrayList<FAQResponse> faqResponses;
    /**
     * One flag for the whole adapter, written by whichever row was toggled last: true after
     * expanding and false after collapsing.
     */
    boolean isClicked = false;

    public FaqAdapter(Context context, ArrayList<FAQResponse> faqResponses) {
        this.context = context;
        this.faqResponses = faqResponses;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.custom_faq_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        FAQResponse faqResponse = faqResponses.get(position);
        holder.tvQuestions.setText(faqResponse.getQuestion());
        holder.tvDescription.setText(faqResponse.getDescription());
        // Collapsing on every bind clears any expanded state that a recycled view carried over
        // from another entry.
        holder.llDescription.setVisibility(View.GONE);
        holder.ivToggle.setImageResource(R.drawable.arrow_down);
    }

    @Override
    public int getItemCount() {
        return faqResponses.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView tvQuestions, tvDescription;
        CardView cvQuestion, cvDescription;
        ImageView ivToggle;
        LinearLayout llDescription;
        /**
         * The click listener is set once on the question card here rather than on each bind. It
         * only touches this holder's own views, so it follows whatever entry the holder is
         * currently bound to.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            tvQuestions = itemView.findViewById(R.id.tvQuestions);
            tvDescription = itemView.findViewById(R.id.tvfaqDescription);

            cvQuestion = itemView.findViewById(R.id.cvQuestions);
            ivToggle = itemView.findViewById(R.id.ivtoggleimage);
            ivToggle.setImageResource(R.drawable.arrow_down);
            llDescription = itemView.findViewById(R.id.ll_description);
            llDescription.setVisibility(View.GONE);

            cvQuestion.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // Toggle based on this row's own state
            if (llDescription.getVisibility() == View.VISIBLE) {
                isClicked = false;
                llDescription.setVisibility(View.GONE);
                ivToggle.setImageResource(R.drawable.arrow_down);

            } else {
                isClicked = true;
                llDescription.setVisibility(View.VISIBLE);
                // requestFocus has an effect only if the block is focusable in the layout;
                // otherwise it returns false and changes nothing.
                llDescription.requestFocus();
                ivToggle.setImageResource(R.drawable.arrow_up);
            }

        }
    }
}
