/*
 * Binds a list of FAQ entries to RecyclerView rows, each showing a question and its description.
 * Rows are inflated from item_list_faqs and filled directly from the constructor's list, with no
 * click handling.
 */
package info.renmeren.bdbmember.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import info.renmeren.bdbmember.R;
import info.renmeren.bdbmember.fragments.FaqsFragment;
import info.renmeren.bdbmember.model.FAQResponse;

import java.util.ArrayList;

public class FAQsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<FAQResponse> mLstFaqs;
    private Context mContext;
    private FaqsFragment mFaqsFragment;

    /**
     * The list is kept by reference, so after the caller changes it, a RecyclerView notify call is
     * needed before the rows update.
     */
    public FAQsListAdapter(Context context, ArrayList<FAQResponse> lstFaqs, FaqsFragment faqsFragment) {
        this.mContext = context;
        this.mLstFaqs = lstFaqs;
        this.mFaqsFragment = faqsFragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_faqs, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holderMain, final int position) {
        ViewHolder holder = (ViewHolder) holderMain;
        // The row position indexes straight into the list. Both texts are set on every bind, so a
        // recycled row always shows the current entry.
        FAQResponse objDetails = mLstFaqs.get(position);

        holder.tvFaqQuestion.setText(objDetails.getQuestion());
        holder.tvFaqAnswer.setText(objDetails.getDescription());
    }

    @Override
    public int getItemCount() {
        // An empty list gives no rows.
        return mLstFaqs.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvFaqQuestion, tvFaqAnswer;

        /**
         * The two text views are looked up once per inflated row.
         */
        public ViewHolder(View view) {
            super(view);
            tvFaqQuestion = view.findViewById(R.id.faq_tv_question);
            tvFaqAnswer = view.findViewById(R.id.faq_tv_answer);
        }
    }
}
