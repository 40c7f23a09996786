/*
 * Lists products as numbered cards with a title, text, up to two square images, price, sales and a
 * save toggle. Rows are recycled through Holder, and each clickable view carries its Product as a
 * tag, so the one shared listener knows which item was tapped. Opens go to ICallback as
 * TYPE_PROCESS_NORMAL, and save taps go as TYPE_PROCESS_LIKE after isSaved is flipped. The list is
 * typed as Object but every item must be a Product.
 */
package com.drarilix.bailingwo.main.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarilix.bailingwo.R;
import com.drarilix.bailingwo.main.ICallback;
import com.drarilix.bailingwo.main.data.Product;
import com.drarilix.bailingwo.utils.DensityUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ProductDetailListViewAdapter extends BaseAdapter {
    private Context mContext;
    private int mProductWidth,mProductHeigh;
    private ArrayList<Object> mProducts;
    private ICallback mCallback;

    public ProductDetailListViewAdapter(Context c, ArrayList<Object> products,ICallback callback){
        mContext = c;
        mProducts = products;
        // Images are square and span the screen width less 20dp; e.g. 1080px wide with 20dp equal
        // to 60px gives 1020 by 1020.
        mProductWidth = mContext.getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(mContext, 20);
        mProductHeigh = mProductWidth;
        mCallback = callback;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mProducts != null?mProducts.size():0;
    }

    @Override
    public Object getItem(int position) {
        return mProducts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Listeners, image sizes and placeholders are set only when a row is first inflated;
        // recycled rows keep them.
        if(convertView == null){
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.product_detail_describe_content, null);
            holder.layout = convertView.findViewById(R.id.layout);
            holder.numTv = (TextView)convertView.findViewById(R.id.num);
            holder.title = (TextView)convertView.findViewById(R.id.title);
            holder.content = (TextView)convertView.findViewById(R.id.content);
            holder.imgs[0] = (ImageView)convertView.findViewById(R.id.image);
            holder.imgs[1] = (ImageView)convertView.findViewById(R.id.image1);
            holder.price = (TextView)convertView.findViewById(R.id.price);
            holder.saleNum = (TextView)convertView.findViewById(R.id.sale);
            holder.saveIv = (ImageView)convertView.findViewById(R.id.save);
            convertView.setTag(holder);
            holder.imgs[0].setOnClickListener(mOnClickListener);
            holder.imgs[1].setOnClickListener(mOnClickListener);
            holder.layout.setOnClickListener(mOnClickListener);
            // The cast requires the images' parent in the layout to be a LinearLayout; the params
            // are changed in place.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.imgs[0].getLayoutParams();
            params.width = mProductWidth;
            params.height = mProductHeigh;
            holder.imgs[0].setImageResource(R.drawable.product_img_default_bg);
            params = (LinearLayout.LayoutParams) holder.imgs[1].getLayoutParams();
            params.width = mProductWidth;
            params.height = mProductHeigh;
            holder.imgs[1].setImageResource(R.drawable.product_img_default_bg);
        }else{
            holder = (Holder)convertView.getTag();
        }
        Product product = (Product) mProducts.get(position);
        // Tags are reset on every bind because a recycled view still points at the product it
        // showed before.
        holder.layout.setTag(product);
        holder.imgs[0].setTag(product);
        holder.imgs[1].setTag(product);
        // Numbers are 1-based, so position 0 shows "1".
        holder.numTv.setText(""+(position+1));
        holder.title.setText(product.title);
        holder.content.setText(product.content);
        // imgUrl is a comma-separated list and only the first two entries are shown; "a,b,c" shows
        // a and b, "a" hides the second image, and an empty imgUrl splits into one empty entry,
        // which shows the placeholder.
        String[] strings = product.imgUrl.split("\\,");
        int length = 0;
        for (length = 0;strings != null && length < strings.length && length < 2;length ++){
            holder.imgs[length].setVisibility(View.VISIBLE);
            // an empty path shows the placeholder
            Picasso.with(mContext).load(TextUtils.isEmpty(strings[length]) ? null : strings[length]).placeholder(R.drawable.product_img_default_bg).into(holder.imgs[length]);
        }
        // Hides unused slots so a recycled row does not keep the previous product's image.
        for(;length < 2;length ++){
            holder.imgs[length].setVisibility(View.GONE);
        }
        holder.saleNum.setText("已售："+product.saleNum);
        holder.price.setText("￥:"+product.price);
        holder.saveIv.setOnClickListener(mOnClickListener);
        // The toggle state is taken from the model on every bind, so a flip made in the listener
        // survives recycling.
        holder.saveIv.setSelected(product.isSaved);
        holder.saveIv.setTag(product);
        return convertView;
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.layout:
                case R.id.image:
                case R.id.image1:
                    if(mCallback != null){
                        Product product = (Product)v.getTag();
                        mCallback.callback(product, ICallback.TYPE_PROCESS_NORMAL);
                    }
                    break;
                case R.id.save:
                    if(mCallback != null){
                        Product product = (Product)v.getTag();
                        // The model and the view are flipped before the callback, so the callback
                        // receives the new state.
                        product.isSaved = !product.isSaved;
                        v.setSelected(product.isSaved);
                        mCallback.callback(product, ICallback.TYPE_PROCESS_LIKE);
                    }
                    break;
            }
        }
    };

    /**
     * Caches the row's views so recycled rows skip findViewById.
     */
    class Holder{
        public View layout;
        public TextView numTv,title,content;
        public ImageView[] imgs = new ImageView[2];
        public TextView price,saleNum;
        public ImageView saveIv;
    }
}
