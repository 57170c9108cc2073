/*
 * Binds a list of Baby records to rows that show an avatar, a name and a date string, recycling
 * row views through a ViewHolder kept in each view's tag. When a baby's image path is empty,
 * getView makes a default avatar file the first time that row is shown. It then saves the new path
 * through BabyRepository before loading the image. setBabies swaps in a whole new list and redraws
 * the rows.
 */
package com.norvadex.temperature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.data.db.BabyRepository;
import com.norvadex.temperature.javaBean.Baby;

import java.io.File;
import java.util.List;

/**
 * 宝宝列表适配器
 */
public class BabyListAdapter extends BaseAdapter {

    List<Baby> babies;
    Context context;

    public BabyListAdapter(List<Baby> babies, Context context) {
        this.babies = babies;
        this.context = context;
    }

    /**
     * 更新宝宝列表数据集并刷新
     */
    public void setBabies(List<Baby> babies) {
        this.babies = babies;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return babies.size();
    }

    @Override
    public Object getItem(int i) {
        // Every position yields null here, so callers must take the Baby from the list directly
        // rather than through the adapter.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // A null view means there is no row to recycle, so a row is inflated and its three child
        // views are cached in a holder; otherwise the holder is read back from the tag.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.history_baby_item, null);
            viewHolder.nameView = (TextView) view.findViewById(R.id.team_singlechat_id_listiteam_message);
            viewHolder.timeView = (TextView) view.findViewById(R.id.mes_time);
            viewHolder.avatarView = (ImageView) view.findViewById(R.id.team_singlechat_id_listiteam_headicon);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // An empty path creates a default avatar: the drawable is cropped to a 150-pixel square
        // and saved under the name followed by the id. repository.save stores that path, so later
        // calls skip this branch. A null path does not match "" and goes straight to loadBitmap.
        if ("".equals(babies.get(i).getImage())) {
            BabyRepository repository = BabyRepository.getInstance(context);
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.head_default);
            Baby baby = babies.get(i);
            baby.setImage(HistoryAct.saveBitmap(baby.getName() + baby.getId(), HistoryAct.centerCropSquare(bitmap, 150)));
            repository.save(baby);
        }
        // loadBitmap can return null, and passing null leaves the avatar empty.
        Bitmap bitmap = loadBitmap(babies.get(i).getImage());
        viewHolder.avatarView.setImageBitmap(bitmap);
        viewHolder.nameView.setText(babies.get(i).getName());
        viewHolder.timeView.setText(babies.get(i).getData());
        return view;
    }

    class ViewHolder {
        private ImageView avatarView;

        private TextView nameView;
        private TextView timeView;
    }

    /**
     * 从文件中加载图片
     * @param filePath 文件路径
     */
    private Bitmap loadBitmap(String filePath) {
        // Returns null when the file does not exist or when any exception is thrown, and logs only
        // the exception case; a null path makes the File constructor throw, which lands in the
        // catch.
        Bitmap result = null;
        try {
            File file = new File(filePath);
            if (file.exists()) {
                result = BitmapFactory.decodeFile(filePath);
            }
        } catch (Exception e) {
            Log.e("dev_user", "getBitmap fail as " + e.getMessage());
        }

        return result;
    }

}
