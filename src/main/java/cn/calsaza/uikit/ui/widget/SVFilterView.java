/*
 * Horizontal strip of nine colour filters that reports a tap by posting EventOnSelectFilter with
 * the filter's alias on the default EventBus. The constructor order matters. initData fills
 * mFilterList first, and initView hands that list to a new FilterAdapter. refreshText needs that
 * adapter to exist, because it overwrites the names from the multi-language JSON and refreshes the
 * adapter again. Alias strings identify filters throughout: they are stored in each VideoFilter,
 * matched to pick localised names, and sent in the event. Selection is not tracked here beyond the
 * index computed once in initData.
 */
package cn.calsaza.uikit.ui.widget;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.calsaza.function.util.DensityUtil;
import cn.calsaza.function.util.MultiLanguageUtils;
import cn.calsaza.function.util.ResourceUtils;
import cn.calsaza.nativeui.common.event.EventOnSelectFilter;
import cn.calsaza.nativeui.server.resp.MultiLanguageTextResp;
import cn.calsaza.nativeui.server.resp.TextSiteConfigResp;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.model.VideoFilter;
import cn.calsaza.uikit.ui.dynamic.dialog.FilterAdapter;
import cn.calsaza.uikit.ui.widget.divider.VerticalDividerItemDecoration;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SVFilterView extends LinearLayout {

    /**
     * Owned by this view and passed to the adapter on each refresh; refreshText renames the
     * filters in place.
     */
    private final List<VideoFilter> mFilterList = new ArrayList<>();
    private Context mContext;

    private FilterAdapter mFilterAdapter;

    /**
     * Set once by initData; nothing else here reads or updates it.
     */
    private int mLastFilterIndex = 0;
    private String mSelectFilterAlias = "";
    public static final String FILTER_ALIAS_ORIGINAL = "";
    private final String FILTER_ALIAS_CHIHUANG = "chihuang";
    private final String FILTER_ALIAS_FENTAO = "fentao";
    private final String FILTER_ALIAS_HAILAN = "hailan";
    private final String FILTER_ALIAS_HONGRUN = "hongrun";
    private final String FILTER_ALIAS_HUIBAI = "huibai";
    private final String FILTER_ALIAS_JINGDIAN = "jingdian";
    private final String FILTER_ALIAS_MAICHA = "maicha";
    private final String FILTER_ALIAS_NONGLIE = "nonglie";

    private RecyclerView filterRecycler;

    public SVFilterView(Context context) {
        this(context, null);
    }

    public SVFilterView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SVFilterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initData();
        initView();
        refreshText();
    }
    /**
     * Only stores the alias: the index search in initData already ran during construction and is
     * not repeated, and the adapter is not refreshed.
     */
    public void setFilterAlias(String alias) {
        mSelectFilterAlias = alias;
    }
    /**
     * Changes only the recycler's visibility, not this layout's own.
     */
    public void setVisible(int visibility) {
        filterRecycler.setVisibility(visibility);
    }

    private void initView() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_fragment_filter, this);
        filterRecycler = contentView.findViewById(R.id.recycler_filter);
        filterRecycler.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));

        // Both paints are transparent, so the decoration only adds empty gaps, given as stroke
        // widths: 20dp between items and 32dp at the edges.
        Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setStrokeWidth(DensityUtil.dip2px(mContext, 20));
        dividerPaint.setColor(ResourceUtils.getColor(mContext, R.color.transparent));

        Paint edgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        edgePaint.setStrokeWidth(DensityUtil.dip2px(mContext, 32));
        edgePaint.setColor(ResourceUtils.getColor(mContext, R.color.transparent));

        VerticalDividerItemDecoration itemDecoration = new VerticalDividerItemDecoration.Builder(mContext)
                .paint(dividerPaint)
                .edgePaint(edgePaint)
                .showLastDivider(true)
                .build();
        filterRecycler.addItemDecoration(itemDecoration);

        mFilterAdapter = new FilterAdapter(mContext);
        filterRecycler.setAdapter(mFilterAdapter);
        mFilterAdapter.refresh(mFilterList);

        // Taps are forwarded as events without changing any state in this view.
        mFilterAdapter.setListener((position, id, data) -> {
            EventBus.getDefault().post(new EventOnSelectFilter(data.getFilterAlias()));
        });
    }

    private void initData() {

        // The first entry is the only one built with true as its last argument; the string
        // resource names set here are replaced later if refreshText finds a site config.
        mFilterList.add(new VideoFilter(FILTER_ALIAS_ORIGINAL, mContext.getString(R.string.img_original), R.drawable.img_filter_original, true));
        mFilterList.add(new VideoFilter(FILTER_ALIAS_CHIHUANG, mContext.getString(R.string.img_chihuang), R.drawable.img_filter_qiangwei, false));
        mFilterList.add(new VideoFilter(FILTER_ALIAS_FENTAO, mContext.getString(R.string.img_fentao), R.drawable.img_filter_guowang, false));
        mFilterList.add(new VideoFilter(FILTER_ALIAS_HAILAN, mContext.getString(R.string.img_hailan), R.drawable.img_filter_kekou, false));
        mFilterList.add(new VideoFilter(FILTER_ALIAS_HONGRUN, mContext.getString(R.string.img_hongrun), R.drawable.img_filter_qingxin, false));
        mFilterList.add(new VideoFilter(FILTER_ALIAS_HUIBAI, mContext.getString(R.string.img_huibai), R.drawable.img_filter_qingxin, false));
        mFilterList.add(new VideoFilter(FILTER_ALIAS_JINGDIAN, mContext.getString(R.string.img_jingdian), R.drawable.img_filter_qingxin, false));
        mFilterList.add(new VideoFilter(FILTER_ALIAS_MAICHA, mContext.getString(R.string.img_maicha), R.drawable.img_filter_qingxin, false));
        mFilterList.add(new VideoFilter(FILTER_ALIAS_NONGLIE, mContext.getString(R.string.img_nonglie), R.drawable.img_filter_qingxin, false));

        // Because this runs inside the constructor, mSelectFilterAlias still holds its initial
        // value, so a later setFilterAlias never changes the result; the break keeps the first
        // match.
        for (int i = 0; i < mFilterList.size(); i++) {
            VideoFilter filter = mFilterList.get(i);
            if ( mSelectFilterAlias.equals(filter.getFilterAlias())) {
                mLastFilterIndex = i;
                break;
            }
        }
    }

    /**
     * 从语言文件更新文案
     */
    private void refreshText() {
        // Gson returns null for a null or empty string, so a missing JSON or a missing site config
        // leaves the resource names in place and skips the adapter refresh.
        String json = MultiLanguageUtils.getMultiLanguageJson(mContext);
        MultiLanguageTextResp languageResp = new Gson().fromJson(json, MultiLanguageTextResp.class);
        TextSiteConfigResp siteConfig = languageResp == null ? null : languageResp.getSiteConfig();
        if( siteConfig == null){
            return;
        }
        // The alias constants are all distinct, so each filter matches at most one branch and
        // receives at most one new name.
        for (VideoFilter filter : mFilterList) {
            String alias = filter.getFilterAlias();
            if (FILTER_ALIAS_ORIGINAL.equals(alias)) {
                filter.setFilterName(siteConfig.getTextImgOriginal());
            }
            if (FILTER_ALIAS_CHIHUANG.equals(alias)) {
                filter.setFilterName(siteConfig.getTextChiHuang());
            }
            if (FILTER_ALIAS_FENTAO.equals(alias)) {
                filter.setFilterName(siteConfig.getTextFenTao());
            }
            if (FILTER_ALIAS_HAILAN.equals(alias)) {
                filter.setFilterName(siteConfig.getTextHaiLan());
            }
            if (FILTER_ALIAS_HONGRUN.equals(alias)) {
                filter.setFilterName(siteConfig.getTextHongRun());
            }
            if (FILTER_ALIAS_HUIBAI.equals(alias)) {
                filter.setFilterName(siteConfig.getTextHuiBai());
            }
            if (FILTER_ALIAS_JINGDIAN.equals(alias)) {
                filter.setFilterName(siteConfig.getTextJingDian());
            }
            if (FILTER_ALIAS_MAICHA.equals(alias)) {
                filter.setFilterName(siteConfig.getTextMaiCha());
            }
            if (FILTER_ALIAS_NONGLIE.equals(alias)) {
                filter.setFilterName(siteConfig.getTextNongLie());
            }
        }
        // Refreshes the adapter so the renamed filters are shown; this call is why refreshText
        // must run after initView.
        mFilterAdapter.refresh(mFilterList);
    }

}
