package nl.belbetra.hoogvliet.app.Discounts;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import nl.belbetra.data.DiscountArticleDao;
import nl.belbetra.data.GroceryItemDao;
import nl.belbetra.data.GroceryListDao;
import nl.belbetra.data.MenuDao;
import nl.belbetra.hoogvliet.app.HoogvlietBaseSensorActivity;
import nl.belbetra.hoogvliet.app.R;
import nl.belbetra.hoogvliet.app.Recipes.HoogvlietRecipesListActivity;
import nl.belbetra.hoogvliet.utils.ApplicationUtils;
import nl.belbetra.hoogvliet.utils.BackgroundImageDownloader;
import nl.belbetra.hoogvliet.utils.FacebookManager;
import nl.belbetra.hoogvliet.utils.ImageManager;
import nl.belbetra.hoogvliet.utils.TwitterManager;
import nl.belbetra.hoogvliet.utils.WineUtils;
import nl.belbetra.hoogvliet.view.DiscountDescriptionView;
import nl.belbetra.hoogvliet.view.DiscountPriceView;
import nl.belbetra.hoogvliet.view.HeaderView;
import nl.belbetra.hoogvliet.view.cells.SelectionCellView;
import nl.belbetra.model.DiscountArticle;
import nl.belbetra.model.GroceryItem;
import nl.belbetra.model.GroceryList;
import nl.belbetra.service.BelbeTraManager;

/*
 * Activity that's responsible for showing the details of a discount article. It takes an array of
 * discount articles IDs and the ordinal number of the starting discount, and allows the user to
 * look through all the given array.
 */
public class HoogvlietDiscountsDetailsActivity extends HoogvlietBaseSensorActivity implements FacebookManager.PostRequestListener, FacebookManager.AuthListener{

    //Keys for extras in intent of this activity
    public static final String INTENT_EXTRA_DISCOUNT_ORDER_NO = "current_article_order_No";
    public static final String INTENT_EXTRA_DISCOUNTS_LIST = "articles_list";

    //Daos and data
    private DiscountArticleDao m_daoDiscountArticle = null;
    private DiscountArticle m_curArticle = null;
    private MenuDao m_daoMenu = null;

    //Data pased in intent
    private long[] m_lstDiscountArticlesIds = null;
    private int m_nCurrentDiscountArticleOrderNo = 0;

    //Views
    private ImageView m_ivDiscountArticleImage = null; //large image for passed discount
    private ImageView m_ivOpIsOpImage = null;          //extra image for discount
    private ImageView m_ivSuperPriceImage = null;      //extra "super price" image for discount
    private ImageView m_ivAlcoholAndTabacoImage = null;//extra image for discount
    private ImageView m_ivPercentImage = null;         //extra image for discount
    private ImageView m_ivGratisImage = null;          //extra image for discount

    private HeaderView m_hvHeader = null;
    private DiscountPriceView m_pvPriceView = null;
    private LinearLayout m_llCentralLayout = null;
    private LinearLayout m_llWineImages = null;

    private SelectionCellView m_cellShowRecipes = null;

    private ProgressBar m_pbIndicatorWhite = null;
    private ProgressBar m_pbIndicatorBlack = null;

    private DiscountDescriptionView m_dvDescriptionView = null;

    private static final long MENU_TIMEOUT = 1000;
    private long menuItemSelectedTime = 0;

    private Toast m_tStarsToast = null;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discounts_details);

        //Init DAOs manager
        BelbeTraManager objDaoManager = BelbeTraManager.getInstance();
        m_daoDiscountArticle = objDaoManager.getDiscountArticleDao();
        m_daoMenu = objDaoManager.getMenuDao();

        //Get extras passed by the previous activity
        Intent intent = getIntent();
        m_lstDiscountArticlesIds = intent.getLongArrayExtra(INTENT_EXTRA_DISCOUNTS_LIST);
        // Without an order extra, browsing starts at the first article.
        m_nCurrentDiscountArticleOrderNo = intent.getIntExtra(INTENT_EXTRA_DISCOUNT_ORDER_NO, 0);

        //find views so they are accessible
        m_llCentralLayout = (LinearLayout) findViewById(R.id.discounts_details_central_layout);
        m_llWineImages = (LinearLayout)findViewById(R.id.discounts_details_wine_images_layout);
        m_ivDiscountArticleImage = (ImageView) findViewById(R.id.discounts_details_image);
        m_hvHeader = (HeaderView)findViewById(R.id.discounts_details_header);
        m_pvPriceView = (DiscountPriceView)findViewById(R.id.discounts_details_price_view);
        m_pvPriceView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                //stars toast (informs about those fancy stars
                if(m_tStarsToast != null){
                    Rect visibleRect = new Rect();
                    v.getGlobalVisibleRect(visibleRect);
                    float density = getResources().getDisplayMetrics().density;
                    int  gravityYOffset = (int) (visibleRect.top + 55 * density);
                    m_tStarsToast.setGravity(Gravity.TOP, 0, gravityYOffset);
                    m_tStarsToast.show();
                }
            }

        });
        m_dvDescriptionView = (DiscountDescriptionView)findViewById(R.id.discounts_details_description_view);
        m_ivOpIsOpImage = (ImageView) findViewById(R.id.discounts_details_special_op_is_op);
        m_ivSuperPriceImage = (ImageView)findViewById(R.id.discounts_details_special_super_price);
        m_ivAlcoholAndTabacoImage = (ImageView) findViewById(R.id.discounts_details_special_alco_tabaco);
        m_ivPercentImage = (ImageView) findViewById(R.id.discounts_details_special_percents);
        m_ivGratisImage = (ImageView)findViewById(R.id.discounts_details_gratis_image);
        m_ivGratisImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(m_tStarsToast != null){
                    Rect visibleRect = new Rect();
                    v.getGlobalVisibleRect(visibleRect);
                    float density = getResources().getDisplayMetrics().density;
                    // For the gratis image, the toast is placed 40dp above the view's top instead.
                    // With top 300 px and density 2 that is 300 - 80 = 220 px.
                    int  gravityYOffset = (int) (visibleRect.top - 40 * density);
                    m_tStarsToast.setGravity(Gravity.TOP, 0, gravityYOffset);
                    m_tStarsToast.show();
                }

            }
        });

        m_cellShowRecipes = (SelectionCellView)findViewById(R.id.discounts_details_show_recipes_cell);
        m_pbIndicatorWhite = (ProgressBar)findViewById(R.id.discounts_details_indicator_white);
        m_pbIndicatorBlack = (ProgressBar)findViewById(R.id.discounts_details_indicator_black);

        //Check is passed start index is OK
        long uCurrentArticleId = 0;
        // If the start index is out of range, the article id stays 0 and that id is still looked
        // up.
        if (m_nCurrentDiscountArticleOrderNo >= 0
                && m_nCurrentDiscountArticleOrderNo < m_lstDiscountArticlesIds.length) {

            //Get the ID of the current discount article
            uCurrentArticleId = m_lstDiscountArticlesIds[m_nCurrentDiscountArticleOrderNo];
        }

        //fill views with proper data
        refreshActivityWithArticle(uCurrentArticleId);

    }

    /*
     * Handler for the header's down button
     */
    public void onClickDownButton(View view){
        //Move to the next discount only if it's not out of list of discounts to browse
        if(m_nCurrentDiscountArticleOrderNo + 1 < m_lstDiscountArticlesIds.length){
            //Move the offset in array to fit the next item
            m_nCurrentDiscountArticleOrderNo += 1;
            refreshActivityWithArticle(m_lstDiscountArticlesIds[m_nCurrentDiscountArticleOrderNo]);
        }
    }

    /**
     * Handler for the header's up button
     */
    public void onClickUpButton(View view){
        //Move to the previous discount only if it's not out of list of discounts to browse
        if(m_nCurrentDiscountArticleOrderNo - 1 >= 0){
            //Move the offset in array to fit the previous item
            m_nCurrentDiscountArticleOrderNo -= 1;
            refreshActivityWithArticle(m_lstDiscountArticlesIds[m_nCurrentDiscountArticleOrderNo]);
        }
    }

    /**
     *  Method responsible for collecting all needed data and starting recepie's activity
     * @param v - callback parameter. Not important here since the parameters are read from model
     */
    public void onClickShowRecipes(View v){

        //Get data from current discount article
        String strArticleCode = m_curArticle.articleCode;
        String strArticleSubcode = m_curArticle.articleSubcode;
        Intent goToArticleRecipes = new Intent(this, HoogvlietRecipesListActivity.class);        

        //Try to find out the name of ingredient
        String strHeaderSubtitle = MenuDao.getIngredientNameForArticle(strArticleCode, strArticleSubcode);
        // A missing ingredient name becomes an empty subtitle, so the extra is always present.
        if(strHeaderSubtitle == null){
            strHeaderSubtitle = "";
        }

        //Put to the head subtitle and the notification message
        goToArticleRecipes.putExtra("header_subtitle", strHeaderSubtitle);
        goToArticleRecipes.putExtra("info_text", getString(R.string.recipes_new_info));

        if(m_curArticle.isWineArticle()){
            //Put for this article's wine codes
            goToArticleRecipes.putExtra("recipes_condition", HoogvlietRecipesListActivity.MENU_COND_WINE_CODES);

            //It's an wine article - get dynamically all the wine codes associated with this article
            ArrayList<Integer> lstWineCodes = m_curArticle.getWineCodes();
            // The wine codes are copied into a primitive array, so the extra is stored as an int
            // array, not as a list.
            int[] lstExtraWineCodes = new int[lstWineCodes.size()];
            for(int i=0; i<lstWineCodes.size(); i++){
                lstExtraWineCodes[i] = lstWineCodes.get(i);
            }

            //pass wine codes as extra to intent of recipes list
            goToArticleRecipes.putExtra("wine_codes", lstExtraWineCodes);
        }
        else{
            //Put only article code and/or article subcode
            goToArticleRecipes.putExtra("recipes_condition", HoogvlietRecipesListActivity.MENU_COND_DISCOUNT_ARTICLE);
            goToArticleRecipes.putExtra("article_code", strArticleCode);

            // The subcode extra is only added when it exists, so the receiving activity sees it
            // absent rather than null.
            if(strArticleSubcode != null){
                goToArticleRecipes.putExtra("article_subcode", strArticleSubcode);
            }
        }

        startActivity(goToArticleRecipes);

    }

    public void onClickAddToGrocery(View v) {
        BelbeTraManager objDaoManager = BelbeTraManager.getInstance();
        GroceryItemDao daoGrocery = objDaoManager.getGroceryItemDao();
        GroceryListDao daoGroceryList = objDaoManager.getGroceryListDao();
        GroceryList objGroceryList = daoGroceryList.getShopGroceryList();
        GroceryItem grItem = new GroceryItem();
        // The item goes into the shop grocery list and takes only the article's first quantity,
        // unit and wine code.
        grItem.listId = objGroceryList.id;
        grItem.formulaCode = m_curArticle.formulaCode;
        grItem.articleCode = m_curArticle.articleCode;
        grItem.articleSubcode = m_curArticle.articleSubcode;
        grItem.name = m_curArticle.name;
        grItem.quantity = m_curArticle.quantity1;
        grItem.unitCode = m_curArticle.unitCode1;
        grItem.wineCode = m_curArticle.wineCode1;
        grItem.discountArticleId = m_curArticle.id;
        daoGrocery.refreshTableDataWithGroceryItem(grItem, false, false, false, true, null);
        ApplicationUtils.showNotification(this, getString(R.string.discount_is_added_to_list));
    }

    /**
     * Refreshes this activity by filling up views with data from a new discount article. Picture will
     * be requested from ImageManager.
     * @param uArticleId - id of discount article which you want to show.
     */
    private void refreshActivityWithArticle(long uArticleId){

        //first of all stop loading process, since we're changing picture
        ImageManager.clearRequestsQueue();

        //Check is the discount article current index is the first or last
        boolean bLastIndex = false;
        boolean bFirstIndex = false;
        // With a one-element list, the only index is both first and last, so both navigation
        // buttons are disabled.
        if(m_nCurrentDiscountArticleOrderNo == (m_lstDiscountArticlesIds.length - 1)){
            bLastIndex = true;
        }
        if(m_nCurrentDiscountArticleOrderNo == 0){
            bFirstIndex = true;
        }

        //Pass the info to header view which one of the navigation buttons should be visible
        m_hvHeader.setDownButtonEnabled(!bLastIndex);
        m_hvHeader.setUpButtonEnabled(!bFirstIndex);

        //Get data for this discount form DB
        m_curArticle = m_daoDiscountArticle.findById(uArticleId);
        // Properties are parsed right after loading, before any of the article's getters below are
        // read.
        m_curArticle.parseArticlePropertiesString();

        //Update header subtitle
        m_hvHeader.setSubtitle(m_curArticle.name);

        //Set background for the whole activity
        int backgroundResourceId = getResourceIdForDiscountArticle(m_curArticle.getResourceIdForBackgroundImage());
        m_llCentralLayout.setBackgroundResource(backgroundResourceId);

        //change discount description
        boolean bShouldShowGratisImage = m_curArticle.showGratisThemeImage();
        m_dvDescriptionView.setHoogvlietIconVisible(m_curArticle.hasNameIcon != 0l);
        m_dvDescriptionView.setFontColor(m_curArticle.getFontColor());
        m_dvDescriptionView.setName(m_curArticle.name);
        m_dvDescriptionView.setDescription(m_curArticle.byLine);
        m_dvDescriptionView.setQuantity(m_curArticle.getQuantitiesDescription());
        m_dvDescriptionView.setOldPrice(m_curArticle.getOldPrices(),
                (m_curArticle.dicountPrice != 0.0 && !bShouldShowGratisImage) || !m_curArticle.getDiscountedPrices().equals(""));
        m_dvDescriptionView.setDiscountedPrice(m_curArticle.getDiscountedPrices());
        m_dvDescriptionView.setPricePerUnitText(m_curArticle.pricePerUnit);

        //Set price view
        if(!bShouldShowGratisImage)
        {
            //Set background image for price view
            m_pvPriceView.setImageWithId(getResourceIdForDiscountArticle(m_curArticle.getResourceIdForPriceCircleImage()));
            //Set text and styles for circle
            m_pvPriceView.setActionString(m_curArticle.getCircleActionString());
            m_pvPriceView.setPriceFontColor(m_curArticle.getPriceFontColor());

            m_pvPriceView.setTextInCircle(m_curArticle);
            //Set stars and prepare stars toast
            m_pvPriceView.setStars(m_curArticle.getStarsString());
            // The toast is rebuilt for every article and is null when the article has no stars
            // description. The click handlers then do nothing.
            m_tStarsToast = createStarsToast(m_curArticle);

        }
        else{
            //it's a 'gratis' discount, so set stars toast only
            m_tStarsToast = createStarsToast(m_curArticle);
        }

        //set manually if this view should be visible of not
        m_pvPriceView.setVisibility(bShouldShowGratisImage ? View.GONE : View.VISIBLE);
        m_ivGratisImage.setVisibility(bShouldShowGratisImage ? View.VISIBLE : View.GONE);

        //Update the extra label images
        int nSuperPriceImageId = getResourceIdForDiscountArticle(m_curArticle.getResourceIdForPrijskrakerImage());
        int nOpIsOpImageId = getResourceIdForDiscountArticle(m_curArticle.getResourceIdForOpIsOpImage());
        int nAlcoholAndTabacoOrHollandsImageId = getResourceIdForDiscountArticle(m_curArticle.getResourceIdForAlcoholTabakImage());
        // The mapping returns -1 for an unknown constant. In that case the Hollands image takes
        // the alcohol/tobacco slot instead.
        if (nAlcoholAndTabacoOrHollandsImageId < 0) {
            nAlcoholAndTabacoOrHollandsImageId = getResourceIdForDiscountArticle(m_curArticle.getResourceIdForHollandsImage());
        }

        int nPercentImageId = getResourceIdForDiscountArticle(m_curArticle.getResourceIdForKortingThemeImage());
        // Same fallback rule: the korting theme image is used if it maps, otherwise the gratis
        // theme image.
        if (nPercentImageId < 0) {
            nPercentImageId = getResourceIdForDiscountArticle(m_curArticle.getResourceIdForGratisThemeImage());
        }

        // Generated drawable ids are positive, so the -1 sentinel fails this test and the image is
        // cleared. The super price label is also hidden for gratis discounts.
        if(nSuperPriceImageId > 0 && !bShouldShowGratisImage){
            m_ivSuperPriceImage.setImageResource(nSuperPriceImageId);
        } else {
            m_ivSuperPriceImage.setImageBitmap(null);
        }

        if(nOpIsOpImageId > 0){
            m_ivOpIsOpImage.setImageResource(nOpIsOpImageId);
        }else{
            m_ivOpIsOpImage.setImageBitmap(null);
        }

        if(nAlcoholAndTabacoOrHollandsImageId > 0){
            m_ivAlcoholAndTabacoImage.setImageResource(nAlcoholAndTabacoOrHollandsImageId);
        }else{
            m_ivAlcoholAndTabacoImage.setImageBitmap(null);
        }

        if(nPercentImageId > 0){
            if(bShouldShowGratisImage){
                // For gratis discounts, the theme image goes into the gratis ImageView as a
                // decoded bitmap instead of into the percent label, which is cleared.
                m_ivGratisImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), nPercentImageId));
                m_ivPercentImage.setImageBitmap(null);
            }else{
                m_ivPercentImage.setImageResource(nPercentImageId);
            }
        }else{
            m_ivPercentImage.setImageBitmap(null);
        }

        //Show wine codes for this article (if there's any)
        setWineImages();


        //draw price indicator image
        boolean bSuperPrice = m_curArticle.isSuperPrice();
        m_pbIndicatorBlack.setVisibility(bSuperPrice ? View.GONE : View.VISIBLE);
        m_pbIndicatorWhite.setVisibility(bSuperPrice ? View.VISIBLE : View.GONE);

        //Update "Show related recipes" button and related data
        long uRecipes = 0;
        String strRecipeCellText;
        if (m_curArticle.isWineArticle()) {
            //It's an wine article - get dynamically all the wine codes associated with this article
            strRecipeCellText = getString(R.string.discounts_details_button_name_recipes_for_wine);
            // For wine articles, the count is summed over every wine code of the article.
            for (Integer nWineCode : m_curArticle.getWineCodes()) {
                // get number of recipes for this discount's wine code but exclude drinks
                uRecipes += m_daoMenu.getNumberOfRecipesWithWineCode(nWineCode, false);
            }
        } else {
            //It's a plain articles
            strRecipeCellText = getString(R.string.discounts_details_button_name_recipes);
            //Try to find any recipes corresponding to this discount
            //articles.
            uRecipes = m_daoMenu.getNumberOfRecipesWithDiscountArticle(
                    m_curArticle.articleCode, m_curArticle.articleSubcode, false);
        }

        //If there's more than 0 recipes change button text to inform user about this fact
        if (0<uRecipes) {
            strRecipeCellText = String.format("%s (%d)", strRecipeCellText, uRecipes);
        }
        m_cellShowRecipes.setEnabled(0<uRecipes);
        m_cellShowRecipes.setText(strRecipeCellText);

        //change/ request discount image
        m_ivDiscountArticleImage.setImageBitmap(null);
        ImageManager.loadLargeDiscountImage(m_ivDiscountArticleImage, m_curArticle.id);
    }

    /**
     * Show the wine codes from current discount article (if any)
     */
    private void setWineImages(){
        if(m_curArticle != null && m_llWineImages != null){
            //clear this layout first
            m_llWineImages.removeAllViews();
            //prepare params
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            //iterate through all wine codes and add image for each
            for(Integer nWineCode:m_curArticle.getWineCodes()){
                ImageView wineCodeImage = new ImageView(this);
                wineCodeImage.setImageBitmap(WineUtils.getSmallWineCodeImage(nWineCode, getResources()));
                // The bottom padding is given in pixels, not dp.
                wineCodeImage.setPadding(0, 0, 0, 5);
                m_llWineImages.addView(wineCodeImage, params);
            }
        }
    }

    /**
     * Helper method responsible for preparing toast messages that will pop up when a star will be touched
     * @param discount - discount article whose stars description is shown
     * @return the prepared toast, or null if the article has no stars description
     */
    private Toast createStarsToast(DiscountArticle discount){

        Toast toast = null;
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.discount_details_stars_toast_view, null);

        //compute gravity X offset, so the arrow will be pointing at correct star
        DisplayMetrics outMetrics = new DisplayMetrics ();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        float density  = outMetrics.density;

        // The arrow's left margin is converted from dp to pixels. At density 1.5, 88dp becomes 132
        // px and 52dp becomes 78 px.
        float marginPx = discount.showGratisThemeImage()
                ? 88 * density //gratis position
                : 52 * density; //question mark position

        ImageView arrow = (ImageView)layout.findViewById(R.id.toast_arrow_image);
        // ImageView.setAlpha(int) takes 0 to 255, so 100 makes the arrow about 39% opaque.
        arrow.setAlpha(100);

        //move arrow image using layout params (to point at correct star)
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) arrow.getLayoutParams();
        params.setMargins((int)marginPx, 0, 0, 0);
        arrow.setLayoutParams(params);

        //set message text
        TextView text = (TextView) layout.findViewById(R.id.toast_text);
        String starsDescription = discount.getStarsDescription();

        // An empty description yields no toast. The inflated layout is then discarded.
        if(!starsDescription.equals("")){
            text.setText(starsDescription);

            //prepare toast and set duration
            toast = new Toast(getApplicationContext());
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
        }

        return toast;
    }

    /**
     * Maps a discount article image constant to a drawable resource id
     * @param discountArticleResource - image constant of a discount article
     * @return the drawable resource id, or -1 if the constant is unknown
     */
    private int getResourceIdForDiscountArticle(int discountArticleResource){
        // -1 is the "no image" result. Callers test its sign to decide whether to show or clear an
        // image view.
        int resourceId = -1;
        //Find a corresponding resourceId
        switch (discountArticleResource){

            //Gratis images
            case DiscountArticle.THEME_GRATIS_1_PLUS_1:
                resourceId = R.drawable.hv_theme_gratis_1_plus_1;
                break;
            case DiscountArticle.THEME_GRATIS_2_EQUAL_1:
                resourceId = R.drawable.hv_theme_gratis_2_equal_1;
                break;
            case DiscountArticle.THEME_GRATIS_2_PLUS_1:
                resourceId = R.drawable.hv_theme_gratis_2_plus_1;
                break;
            case DiscountArticle.THEME_GRATIS_2_PLUS_2:
                resourceId = R.drawable.hv_theme_gratis_2_plus_2;
                break;
            case DiscountArticle.THEME_GRATIS_3_EQUAL_2:
                resourceId = R.drawable.hv_theme_gratis_3_equal_2;
                break;
            case DiscountArticle.THEME_GRATIS_3_PLUS_1:
                resourceId = R.drawable.hv_theme_gratis_3_plus_1;
                break;
            case DiscountArticle.THEME_GRATIS_4_EQUAL_3:
                resourceId = R.drawable.hv_theme_gratis_4_equal_3;
                break;
            case DiscountArticle.THEME_GRATIS_4_PLUS_1:
                resourceId = R.drawable.hv_theme_gratis_4_plus_1;
                break;
            //Discount images
            case DiscountArticle.THEME_K0RTING:
                resourceId = R.drawable.hv_theme_korting;
                break;

            //Voordeel images
            case DiscountArticle.THEME_VOORDEEL_PARTIJ:
                resourceId = R.drawable.hv_theme_voordeel_partij;
                break;
            case DiscountArticle.THEME_VOORDEEL_VOLUME:
                resourceId = R.drawable.hv_theme_voordeel_volume;
                break;

            //Background images
            case DiscountArticle.DISCOUNT_BG:
                resourceId = R.drawable.hv_discount_bg;
                break;

            case DiscountArticle.DISCOUNT_BG_RED:
                resourceId = R.drawable.hv_discount_bg_red;
                break;

            //Label images
            case DiscountArticle.ICON_OP_WHITE:
                resourceId = R.drawable.hv_icon_op_white;
                break;

            case DiscountArticle.ICON_OP_RED:
                resourceId = R.drawable.hv_icon_op_red;
                break;

            case DiscountArticle.ICON_OP_BLUE:
                resourceId = R.drawable.hv_icon_op_blue;
                break;
            //Price Circle images
            case DiscountArticle.ICON_PRIJSKRAKER:
                resourceId = R.drawable.hv_icon_prijskraker;
                break;

            case DiscountArticle.ICON_ALCOHOLTABAK:
                resourceId = R.drawable.hv_icon_alcoholtabak;
                break;

            case DiscountArticle.ICON_HOLLAND_NOTEXT:
                resourceId = R.drawable.hv_icon_holland_notext;
                break;

            case DiscountArticle.ICON_PRICE_YELLOW:
                resourceId = R.drawable.hv_price_globe_yellow;
                break;

            case DiscountArticle.ICON_PRICE_RED:
                resourceId = R.drawable.hv_price_globe_red;
                break;

            default:
                resourceId = -1;
        }

        return resourceId;
    }    
    
    
    /**
     * Initialize the contents of the Activity's standard options menu. 
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;        
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * Handler for menu's items selection
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        
        //Ignore selections that follow too quickly after the previous one
        long currentTime = new Date().getTime();
        if (currentTime - menuItemSelectedTime > MENU_TIMEOUT)
        {
            menuItemSelectedTime = currentTime;
            switch (item.getItemId()) {
                case R.id.send_via_email:
                    sendDiscountViaEmail();
                    result = true;
                    break;
                case R.id.send_via_twitter:
                    TwitterManager.postDiscountArticle(m_curArticle, this);
                    result = true;
                    break;
                case R.id.send_via_facebook:
                    // With a valid session, the post goes out at once. Otherwise it waits for
                    // onAuthSucceed, which posts after authorization.
                    if(FacebookManager.getInstance().isSessionValid()){
                        postToFacebook();
                    }
                    else{
                        FacebookManager.getInstance().addAuthListener(this);
                        FacebookManager.getInstance().authorize(this);
                    }
                    break;
                default:
                    result = super.onOptionsItemSelected(item);
                    break;
            }
        }
        
        return result;
    }

    private void postToFacebook() {
        // The caption combines the quantity description with the from/to price.
        String caption = String.format("%s %s",
                m_curArticle.getQuantitiesDescription(),
                m_curArticle.getFromToPrice());

        String imageUrl = BackgroundImageDownloader.getImageUrlForDiscountArticleWithId(m_curArticle.id);

        Bundle params = new Bundle();
        params.putString(FacebookManager.KEY_MESSAGE, "Mooie Hoogvliet aanbieding");
        params.putString(FacebookManager.KEY_NAME, m_curArticle.name);
        params.putString(FacebookManager.KEY_CAPTION, caption);
        // The image URL serves as both the link and the picture of the post.
        params.putString(FacebookManager.KEY_LINK, imageUrl);
        params.putString(FacebookManager.KEY_PICTURE, imageUrl);

        FacebookManager.getInstance().postToFeed(this, params);
        FacebookManager.getInstance().addPostRequestListener(this);
    }

    private void sendDiscountViaEmail(){

        StringBuilder mailBody = new StringBuilder();
        mailBody.append(getString(R.string.email_header_discount));
        mailBody.append("<br/><br/>");

        mailBody.append(String.format("<strong>%s</strong><br/>", m_curArticle.name));
        if(m_curArticle.byLine != null){
            mailBody.append(m_curArticle.byLine);
        }
        mailBody.append("<br/>");
        mailBody.append(m_curArticle.getQuantitiesDescription());
        mailBody.append("<br/>");
        // US symbols keep a dot as the decimal separator whatever the device locale. The pattern
        // always gives two decimals and no grouping: 1.5 becomes "1.50" and 1234.5 becomes
        // "1234.50".
        DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.US);
        String pattern = "##0.00";
        DecimalFormat df = new DecimalFormat(pattern, dfs);
        // A zero price is left out of the mail, and so is a zero discount price below.
        if(m_curArticle.price != 0.0){
            mailBody.append(String.format("van " + df.format(m_curArticle.price) + " "));
        }

        if(m_curArticle.dicountPrice != 0.0){
            mailBody.append(String.format("voor " + df.format(m_curArticle.dicountPrice) + " "));
        }
        mailBody.append("<br/><br/>");
        mailBody.append(getString(R.string.email_footer));

        //Initialize email message intent
        final Intent emailIntent = new Intent(Intent.ACTION_SEND);

        //Prepare the email subject
        String subject = String.format(
                "%s: %s",
                getString(R.string.email_subject_discount_article),
                m_curArticle.name
        );
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.setType("text/html");

        // Html.fromHtml turns the markup into styled text, so the br and strong tags become line
        // breaks and bold rather than literal tags.
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(mailBody.toString()));

        //now try to get discount image and attach it to email
        Bitmap bitmap = ImageManager.getDiscountImageForEmail(m_curArticle.id);
        if(bitmap != null){
            try {
                //store this bitmap so I can get it's path in the file system and attach this file do mail                
                String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "descount_email_image", null);
                Uri screenshotUri = Uri.parse(path);
                
                //attach bitmap file to mail as a stream
                emailIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                // The type changes to an image type only after the attachment extra was put,
                // inside the try, so a failed attachment leaves the text type.
                emailIntent.setType("image/jpg");

            } catch (Exception e) {
                //just leave imagaless email
            }
        }

        startActivity(Intent.createChooser(emailIntent , getString(R.string.send_mail_via)));
    }

    @Override
    public void onPostRequestComplete(String response) {
        // The listener is removed on completion and on failure alike, so each post reports to this
        // activity once.
        FacebookManager.getInstance().removePostRequestListener(this);
        // The notification is run on the UI thread because it touches views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ApplicationUtils.showNotification(HoogvlietDiscountsDetailsActivity.this, getString(R.string.fb_post_success));
            }
        });
    }
    @Override
    public void onPostRequestFailed(final String error) {
        FacebookManager.getInstance().removePostRequestListener(this);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ApplicationUtils.showErrorAlert(HoogvlietDiscountsDetailsActivity.this, "Error", error, false);
            }
        });
    }
    @Override
    public void onAuthSucceed() {
        // The listener is removed first, so a later authorization from elsewhere does not post
        // this article again.
        FacebookManager.getInstance().removeAuthListener(this);
        postToFacebook();
    }
    /**
     * Only successful authorization and post results are acted on; the remaining events are
     * ignored.
     */
    @Override
    public void onAuthFail(String error) {
    }
    @Override
    public void onLogoutBegin() {
    }
    @Override
    public void onLogoutFinish() {
    }
    @Override
    public void onUserDataReceived() {
    }
}
