/*
 * Lets the user rate a purchased item and write a review, either as a new review or as an edit of
 * an existing one. onCreate reads the order and item from Intent extras, or from a JSON "intent"
 * query parameter on the launching URI. It then builds the views, fetches the rating form through
 * loadScore and, when editing, the existing review through loadOrderInfo. Picked or captured
 * photos are compressed in the background into app-private storage and listed in PhotoAdapter. On
 * submit, local photos upload one at a time through one shared UploadCallback, each replaced in
 * imagePaths by its returned URL, and submitEvaluation runs only once no local path remains.
 */
package com.ixravex.app.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.analytics.agent.Analytics;
import com.ixravex.app.R;
import com.ixravex.app.View.ColoredRatingBar;
import com.ixravex.app.View.MyGridView;
import com.ixravex.app.parser.Callback;
import com.ixravex.app.parser.UploadConfig;
import com.ixravex.app.parser.StoreApi;
import com.ixravex.app.parser.ApiException;
import com.ixravex.app.model.SearchFilter;
import com.ixravex.app.model.CheckableOption;
import com.ixravex.app.model.Promotion;
import com.ixravex.app.model.CartLineList;
import com.ixravex.app.util.AppDialog;
import com.ixravex.app.util.AppUtils;
import com.ixravex.app.util.BitmapSaver;
import com.ixravex.app.util.DialogHelper;
import com.ixravex.app.util.ImageUploader;
import com.ixravex.app.util.StringUtils;
import com.ixravex.app.image.ImageHelper;

import java.io.File;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderEvaluteActivity extends BaseActivity implements OnItemClickListener{
	private TextView descTv;
	private TextView shippingTv;
	private TextView serviceTv;
	private TextView specialTv;
	private ColoredRatingBar descRatingBar;
	private ColoredRatingBar shippingRatingBar;
	private ColoredRatingBar serviceRatingBar;
	private ColoredRatingBar specialRatingBar;
	
	private ImageView productImage;
	private CheckBox anonymousCheckBox;
	private EditText contentInput;
	private Button confirmButton;
	private PhotoAdapter photoAdapter;
	/**
	 * anonymous holds 1 while the checkbox is ticked and 0 otherwise, and is sent with both new
	 * and updated reviews.
	 */
	private int cityId,itemId,anonymous;
	private String orderId;
	/**
	 * Server id of the existing review, filled by loadOrderInfo and read only by the updateComment
	 * call.
	 */
	private int evaluationId;
	private String imageUrl,productName;
	String description;
	String tag = "OrderEvaluteActivity";
	/**
	 * Target file of the camera capture, set in showPhotoPicker before the camera starts and read
	 * back in onActivityResult for request code 1.
	 */
	private String photoPath;
    /**
     * Shared with UploadCallback, which rewrites entries in place as uploads finish; submit points
     * it at the adapter's own list.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * True when editing an existing review: leaving needs no confirmation, the old review is
     * loaded, and the rating rows keep the visibility that loadOrderInfo set.
     */
    private boolean isUpdate = false;
    private LinearLayout shippingLayout,descLayout,serviceLayout,specialLayout;
	private String firstLocalPath;
    private HashMap<String,ColoredRatingBar> ratingBarMap = new HashMap<>();
	
	@Override
	public void onBackPressed() {
		confirmExit();
	}
	
    /**
     * Editing closes at once; a new review asks first, and only the confirming button's listener
     * finishes the activity, while the other button has no listener and leaves the screen open.
     */
    public void confirmExit(){
    	if (isUpdate) {
			OrderEvaluteActivity.this.finish();
			return;
		}
		DialogHelper.showTwoButtonDialog(OrderEvaluteActivity.this, "评价尚未完成，您确定要离开？", "确认离开", new AppDialog.ClickListener() {
			
			@Override
			public void onClick2(int position) {
				 OrderEvaluteActivity.this.finish();
				
			}
		}, "继续评价", null);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_evalute);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirmExit();
			}
		});
		Intent intent = getIntent();
		if (intent != null) {
			cityId = intent.getIntExtra("cityId", 0);
			orderId = intent.getStringExtra("orderId");
			itemId = intent.getIntExtra("itemId", 0);
			productName = intent.getStringExtra("name");
			imageUrl = intent.getStringExtra("image");
			description = intent.getStringExtra("desc");
			isUpdate = intent.getBooleanExtra("update", false);
		}
		// A launching URI overrides the extras. Any failure while decoding or parsing is only
		// logged, so the extras stay in force; once the JSON parses, though, absent keys reset
		// fields to 0 or the empty string, which the check below rejects for itemId and orderId.
		Uri data = getIntent().getData();
		if (data != null) {
			String intentField= data.getQueryParameter("intent");
			try {
				intentField = URLDecoder.decode(intentField,"utf-8");
				JSONObject json = new JSONObject(intentField);
				cityId = json.optInt("cityId");
				orderId = json.optString("orderId");
				itemId = json.optInt("itemId");
				productName = json.optString("name");
				description = json.optString("desc");
				imageUrl = json.optString("image");
				// Here update counts as true only when it is the number 1, unlike the boolean
				// extra.
				isUpdate = json.optInt("update")==1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Without an item id and an order id neither request can be made, so the screen closes
		// before any view is built.
		if(itemId == 0 || TextUtils.isEmpty(orderId)){
			showToast("请求参数错误");
			finish();
			return;
		}
		
		// Views must exist before the requests start, because both callbacks write into them.
		initViews();
		if (isUpdate) {
			loadOrderInfo();
		}
		loadScore();
	}
	
	private ColoredRatingBar.OnRatingBarChangeListener minRatingListener = new ColoredRatingBar.OnRatingBarChangeListener() {
		
		@Override
		public void onRatingChanged(ColoredRatingBar ratingBar, float rating,
				boolean fromUser) {
			if (rating < 1.0f) {
				ratingBar.setRating(1.0f);
			}
		}
	};

	/**
	 * Fills the form from the first line of the existing review. The SearchFilter getters carry
	 * review fields: page size 1 means anonymous, keyword is the text, selected tags are photo
	 * URLs, page index is the review id, and total count, loaded count, error code and status are
	 * the desc, shipping, service and special scores. A non-zero score makes its row visible, and
	 * showScoreInfo leaves that visibility alone because isUpdate is set.
	 */
	private void loadOrderInfo() {
		StoreApi.getOrderComments(orderId, new Callback<CartLineList>() {
			public void onStart() {
				showLoading("获取订单信息");
			}
			public void onProgress(int progress, CartLineList result) {
				dismissLoading();
				if (result.getLines() == null || result.getLines().size() == 0) {
					showToast("获取订单失败");
					return;
				}
				SearchFilter searchFilter = result.getLines().get(0);
				anonymousCheckBox.setChecked(searchFilter.getPageSize() == 1);
				contentInput.setText(searchFilter.getKeyword());
				if (searchFilter.getSelectedTags() != null && searchFilter.getSelectedTags().size() != 0) {
					photoAdapter.addImages(searchFilter.getSelectedTags());
					photoAdapter.notifyDataSetChanged();
				}
				evaluationId = searchFilter.getPageIndex();
				if (searchFilter.getTotalCount() != 0) {
					descLayout.setVisibility(View.VISIBLE);
					descRatingBar.setRating(searchFilter.getTotalCount());
				}
				if (searchFilter.getLoadedCount() != 0) {
					shippingLayout.setVisibility(View.VISIBLE);
					shippingRatingBar.setRating(searchFilter.getLoadedCount());
				}
				if (searchFilter.getErrorCode() != 0) {
					serviceLayout.setVisibility(View.VISIBLE);
					serviceRatingBar.setRating(searchFilter.getErrorCode());
				}
				if (searchFilter.getStatus() != 0) {
					specialLayout.setVisibility(View.VISIBLE);
					specialRatingBar.setRating(searchFilter.getStatus());
				}
				
			}
			
			public void onComplete(ApiException exception) {
				dismissLoading();
				showToast(exception.getMessage());
				
			}
		});
	}


	/**
	 * Finds and wires the views. All four rating bars start at 0, which isRatingComplete treats as
	 * not yet rated.
	 */
	private void initViews() {
		descLayout = (LinearLayout) findViewById(R.id.descLayout);
		TextView tv = (TextView) findViewById(R.id.forms);
		tv.setText(description);
		tv.setVisibility(StringUtils.isBlank(description)?View.GONE:View.VISIBLE);
		descRatingBar = (ColoredRatingBar) findViewById(R.id.descRating);
		descRatingBar.setRating(0);
		descTv = (TextView) findViewById(R.id.descTv);
		
		shippingLayout = (LinearLayout) findViewById(R.id.shippingLayout);
		shippingTv = (TextView) findViewById(R.id.shippingTv);
		shippingRatingBar = (ColoredRatingBar) findViewById(R.id.shippingRating);
		shippingRatingBar.setRating(0);
		
		serviceLayout = (LinearLayout) findViewById(R.id.serviceLayout);
		serviceTv = (TextView) findViewById(R.id.serviceTv);
		serviceRatingBar = (ColoredRatingBar) findViewById(R.id.serviceRating);
		serviceRatingBar.setRating(0);
		
		specialLayout = (LinearLayout) findViewById(R.id.specialLayout);
		specialTv = (TextView) findViewById(R.id.specialTv);
		specialRatingBar = (ColoredRatingBar) findViewById(R.id.specialRating);
		specialRatingBar.setRating(0);
		
		final TextView numText = (TextView) findViewById(R.id.num);
		numText.setText(200 + "");
		contentInput = (EditText) findViewById(R.id.input);
		contentInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String str = contentInput.getText().toString();
				// Characters left out of 200 are recomputed from the whole text on each change, so
				// typing "abc" shows 197.
				numText.setText((200 - str.length()) + "");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		confirmButton = (Button) findViewById(R.id.confirm);
		anonymousCheckBox = (CheckBox) findViewById(R.id.checkbox);
		
		productImage = (ImageView) findViewById(R.id.img);
		
		confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		
		((TextView)findViewById(R.id.name)).setText(productName);
		
		photoAdapter = new PhotoAdapter();
		MyGridView gridView = (MyGridView) findViewById(R.id.gv);
		gridView.setAdapter(photoAdapter);
		// The activity handles grid taps itself: the last cell adds a photo, and any other cell
		// asks to delete that photo.
		gridView.setOnItemClickListener(this);
		anonymousCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				anonymous = isChecked ? 1:0;
			}
		});
		
		ImageHelper.getInstance().display(imageUrl, productImage, R.drawable.default_img);
	}
	
	/**
	 * A row counts only while visible, and a visible bar still at 0 blocks submission. Hidden rows
	 * are skipped here and also left out of buildRatingJson.
	 */
	private boolean isRatingComplete() {
		if (descLayout.getVisibility() == View.VISIBLE && descRatingBar.getRating() == 0.0f) {
			return false;
		}
		if (specialLayout.getVisibility() == View.VISIBLE && specialRatingBar.getRating() == 0.0f) {
			return false;
		}
		if (serviceLayout.getVisibility() == View.VISIBLE && serviceRatingBar.getRating() == 0.0f) {
			return false;
		}
		if (shippingLayout.getVisibility() == View.VISIBLE && shippingRatingBar.getRating() == 0.0f) {
			return false;
		}
		return true;
	}
	
	/**
	 * Holds photo entries in display order, either local file paths or http URLs, plus a trailing
	 * add-photo cell. With two photos getCount is 3 and position 2 is the add cell. getImages
	 * returns the live list, so submit and the upload callback edit what the grid shows.
	 */
	class PhotoAdapter extends BaseAdapter{

		private ArrayList<String> photos = new ArrayList<String>();
		
		public ArrayList<String> getImages(){
			return photos;
		}
		
		public void removeImage(int position){
			photos.remove(position);
		}
		
		public void addImage(String path){
			photos.add(path);
		}
		
		public void addImages(ArrayList<String> paths){
			photos.addAll(paths);
		}
		
		// one extra cell for the add-photo button
		@Override
		public int getCount() {
			return photos.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position < photos.size() ? photos.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh view is inflated on every call rather than reusing convertView, so nothing
			// from a recycled cell carries over.
			View view = getLayoutInflater().inflate(R.layout.bless_item, null);
			ImageView ivBless = (ImageView) view.findViewById(R.id.iv);
			ivBless.setScaleType(ImageView.ScaleType.FIT_XY);
			if (position == photos.size()) {
				ivBless.setBackgroundResource(R.drawable.evalute_addpic);
			} else {
				String path = photos.get(position);
				// Entries not starting with http are local files, decoded at about 100 by 100 on
				// the UI thread; URLs go through the image loader with a placeholder.
				if (!path.startsWith("http")) {
					Bitmap bitmap = BitmapSaver.decodeSampled(path, 100, 100);
					ivBless.setImageBitmap(bitmap);
				}else {
					ImageHelper.getInstance().displayWithPlaceholder(path, ivBless, R.drawable.beg_bless_add, 100, 100);
				}
			}
			return view;
		}
		
	}
	
	private void showPhotoPicker(){
		// List item 0 opens the camera with request code 1, and item 1 opens the gallery with
		// request code 0; onActivityResult relies on this swapped pairing.
		DialogHelper.showListDialog(this, "", new String[]{"拍照","相册照片"}, new int[]{-1,-2}, new AppDialog.ClickListener() {
			public void onClick2(int which) {
				Intent intent;
				switch (which) {
				case 0:
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					// The capture file is named after the current second, and its full path is
					// stored in the field before the camera starts so the result handler can find
					// it.
					photoPath = MyApplication.getInstance().getFilesDir().getPath() + "/365Gift/images";
				    String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
				    File dir = new File(photoPath);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					File file = new File(photoPath, fileName);
					photoPath = photoPath + "/" + fileName;
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,AppUtils.fileUri(OrderEvaluteActivity.this, file));
                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                    startActivityForResult(intent, 1);
                    break;
				case 1:
					intent = new Intent(Intent.ACTION_PICK, null);
	                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
	                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
	                startActivityForResult(intent,0);
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * Checks the text and ratings, then starts the upload chain: the loop finds the first local
	 * path, starts its upload and returns, leaving the rest to UploadCallback. If the list is
	 * empty or holds only URLs, the review is sent at once.
	 */
	private void submit(){
		if (TextUtils.isEmpty(contentInput.getText().toString().trim())) {
			showToast("还是说点什么吧");
			contentInput.requestFocus();
			return;
		}
		
		if (!isRatingComplete()) {
			showToast("您还有未评分的项目");
			return;
		}
		// Takes the adapter's live list, so URLs written back during upload also replace the local
		// paths shown in the grid.
		imagePaths = photoAdapter.getImages();
		
		showLoading("请稍后....");
		
		if (imagePaths.size() == 0) {
			submitEvaluation(imagePaths);
		}else{
			if (!imagePaths.get(0).startsWith("http")) {
				firstLocalPath = imagePaths.get(0);
			}
			// upload local images one after another, then submit
			UploadCallback callback = new UploadCallback();
			for(int i = 0;i < imagePaths.size();i++){
				if (!imagePaths.get(i).startsWith("http")) {
					callback.setIndex(i);
					ImageUploader.uploadImage(this, 3, imagePaths.get(i), callback);
					return;
				}
			}
			submitEvaluation(imagePaths);
		}
	}
	
	/**
	 * One instance drives every upload in turn. index names the entry being uploaded, and each
	 * success moves on to the next local entry, so for [url, local, local] uploads run for index
	 * 1, then 2, before submitEvaluation. onComplete shows the exception's message.
	 */
	public class UploadCallback implements Callback<UploadConfig>{
		
		private int index;
		
		@Override
		public void onStart() {
			showLoading("上传第 " + (index + 1) + "张..");
		}
		
		public void setIndex(int index){
			this.index = index;
		}
		
		@Override
		public void onProgress(int progress, UploadConfig result) {
			// After an upload succeeds, the local compressed copy is deleted and its slot holds
			// the returned URL, so a later submit does not upload it again.
			File file = new File(imagePaths.get(index));
			if (file.exists()) {
				file.delete();
			}
			imagePaths.set(index, result.getUrl());
			for(int i = index + 1;i < imagePaths.size();i++){
				if (!imagePaths.get(i).startsWith("http")) {
					setIndex(i);
					ImageUploader.uploadImage(OrderEvaluteActivity.this, 3, imagePaths.get(i), this);
					return;
				}
			}
			submitEvaluation(imagePaths);	
		}
		
		@Override
		public void onComplete(ApiException exception) {
			dismissLoading();
			showToast(exception.getMessage());
		}
	}
	
	
    public String getPathFromUri(Uri uri){
        if (uri.toString().startsWith("file://")) {
        	String path = uri.toString().substring(7);
        	if (uri.toString().contains("%")) {
        		path = Uri.decode(path);
			}
        	return path;
        }else{
			Cursor c = this.managedQuery(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
			if (c != null) {
				int columnIndex = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				c.moveToFirst();
				String path = c.getString(columnIndex);
				return path;
			}
        }
        return "";

    }
    
    private void confirmDeleteImage(final int position){
    	DialogHelper.showMessageDialog(this, "删除这张图片?", "确定", new AppDialog.ClickListener() {
			
			@Override
			public void onClick2(int arg0) {
				// The position is checked again when the dialog is confirmed, since the list may
				// have shrunk meanwhile; a position at or past the photo count would be the add
				// cell or out of range, so it is ignored.
				if(photoAdapter.getCount() - 1 <= position){
					return;
				}
				photoAdapter.removeImage(position);
				photoAdapter.notifyDataSetChanged();
				
			}
		});
    }
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
		// The last cell is always the add button, because getCount is the photo count plus one.
		if (position == photoAdapter.getCount() - 1) {
			showPhotoPicker();
		}else{
			confirmDeleteImage(position);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:{
				String photoPathDir = MyApplication.getInstance().getFilesDir().getPath() + "/365Gift/images";
			    String photoPath = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
			    photoPath = photoPathDir + "/" + photoPath;
			    File dir = new File(photoPathDir);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				String srcPath = getPathFromUri(data.getData());
				compressImage(srcPath, photoPath);
				break;}
			case 1:{
				String photoPathDir = MyApplication.getInstance().getFilesDir().getPath() + "/365Gift/images";
			    String photoPath = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
			    photoPath = photoPathDir + "/" + photoPath;
				// Reads the field, not the local of the same name; the local is the compression
				// target.
				compressImage(OrderEvaluteActivity.this.photoPath,photoPath);
				break;}
			default:
				break;
			}
		}
	}
	
	/**
	 * Compression runs off the UI thread, and only a non-blank result path is added to the grid,
	 * so a failed compression adds nothing.
	 */
	public void compressImage(final String srcPath, final String photoPath) {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected String doInBackground(Void... params) {
				return BitmapSaver.compressToFile(srcPath, photoPath);
			}

			@Override
			protected void onPostExecute(String result) {
				if (!StringUtils.isBlank(result)) {
					photoAdapter.addImage(result);
					photoAdapter.notifyDataSetChanged();
				}
			}

		}.execute();
	}
	
	/**
	 * The Promotion type is the points reward, shown in the header only when non-zero, and its
	 * params label the rating rows. showScoreInfo runs in both branches, so row labels are set
	 * even without a reward.
	 */
	public void loadScore(){
		StoreApi.getCommentForm(itemId + "", orderId, new Callback<Promotion>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onProgress(int flags, Promotion result) {
				if (result != null && result.getType() != 0) {
					findViewById(R.id.orderHeadLayout).setVisibility(View.VISIBLE);
					int score = result.getType();
					((TextView)findViewById(R.id.score)).setText(
					Html.fromHtml("评价即可获得<font color = \"#ff7e00\">" + score + "</font>积分"));
					TextView scoreDesc = (TextView) OrderEvaluteActivity.this.findViewById(R.id.scoreDesc);
					scoreDesc.setText(result.getTitle());
					scoreDesc.setVisibility(StringUtils.isBlank(result.getTitle()) ? View.GONE : View.VISIBLE);
					showScoreInfo(result);
				} else {
					findViewById(R.id.orderHeadLayout).setVisibility(View.GONE);
					showScoreInfo(result);
				}
			}

			@Override
			public void onComplete(ApiException exception) {
			}

		});
	}
	
	/**
	 * Each non-blank label replaces its row's text. For a new review a row is shown only if its
	 * label is non-blank; for an edit the visibility from loadOrderInfo is kept. With null or
	 * empty params nothing changes, so rows keep their layout visibility.
	 */
	public void showScoreInfo(Promotion params){
		if (params != null && params.getParams() != null && params.getParams().size() != 0) {
			HashMap<String, String> map = params.getParams();
			String special = map.get("special");
			String desc = map.get("desc");
			String shipping = map.get("shipping");
			String service = map.get("service");
			if (StringUtils.isNotBlank(special)) {
				specialTv.setText(special);
			}
			if(StringUtils.isNotBlank(desc)){
				descTv.setText(desc);
			}
			if (StringUtils.isNotBlank(shipping)) {
				shippingTv.setText(shipping);
			}
			if (StringUtils.isNotBlank(service)) {
				serviceTv.setText(service);
			}
			if (isUpdate) {
				return;
			}
			specialLayout.setVisibility(StringUtils.isBlank(special) ? View.GONE : View.VISIBLE);
			descLayout.setVisibility(StringUtils.isBlank(desc) ? View.GONE : View.VISIBLE);
			shippingLayout.setVisibility(StringUtils.isBlank(shipping) ? View.GONE : View.VISIBLE);
			serviceLayout.setVisibility(StringUtils.isBlank(service) ? View.GONE : View.VISIBLE);
		}
	}
	
	/**
	 * Only visible rows are sent, keyed desc, special, service and shipping, with float ratings.
	 * With only desc at 4 and shipping at 5 visible, the result is {"desc":4.0,"shipping":5.0}.
	 */
	public JSONObject buildRatingJson(){
		JSONObject json = new JSONObject();
		try {
			if (descLayout.getVisibility() == View.VISIBLE) {
				json.put("desc", descRatingBar.getRating());
			}
			if (specialLayout.getVisibility() == View.VISIBLE) {
				json.put("special", specialRatingBar.getRating());
			}
			if (serviceLayout.getVisibility() == View.VISIBLE) {
				json.put("service", serviceRatingBar.getRating());
			}
			if (shippingLayout.getVisibility() == View.VISIBLE) {
				json.put("shipping", shippingRatingBar.getRating());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * An unchecked result thanks the user and sets RESULT_OK for the caller; a checked one opens a
	 * web page for this order and city instead, without setting a result. Either way the activity
	 * closes.
	 */
	private void handleSubmitResult(String content,CheckableOption result){
		if (!result.isChecked()) {
			showToast("感谢您的评价");
			setResult(RESULT_OK);
		}else{
			Intent intent = new Intent(OrderEvaluteActivity.this, WebBrowserActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.putExtra("url", "https://m.sweetshop.example/goods/comment_success?orderId=" + orderId + "&cityId=" + cityId);
			startActivity(intent);
		}
		finish();
	}
	
	/**
	 * New reviews are sent by item, order and city, and edits by the evaluationId from
	 * loadOrderInfo. Both send the same rating JSON, anonymous flag and image list, which by this
	 * point holds only entries starting with http. Callbacks do nothing once the activity is
	 * finishing.
	 */
	private void submitEvaluation(ArrayList<String> imagePaths) {
		final String content = contentInput.getText().toString().trim();
		if (!isUpdate) {
			JSONObject json = buildRatingJson();
			StoreApi.submitGoodsComment(this.itemId, this.orderId, cityId, content, json, anonymous, imagePaths, new Callback<CheckableOption>() {
						public void onStart() {
							showLoading("请稍候...");
						}

						public void onProgress(int flags,CheckableOption result) {
							if (isFinishing()) {
								return;
							}
							dismissLoading();
							handleSubmitResult(content,result);
						}
						public void onComplete(ApiException exception) {
							if (isFinishing()) {
								return;
							}
							dismissLoading();
							showToast(exception.getMessage());
						}

					});
		} else {
			JSONObject json = buildRatingJson();
			StoreApi.updateComment(evaluationId, content, json, anonymous, imagePaths, new Callback<CheckableOption>() {
				@Override
				public void onStart() {
					showLoading("请稍候...");
				}

				@Override
				public void onProgress(int progress,CheckableOption result) {
					if (isFinishing()) {
						return;
					}
					dismissLoading();
					handleSubmitResult(content, result);
				}

				@Override
				public void onComplete(ApiException exception) {
					if (isFinishing()) {
						return;
					}
					dismissLoading();
					showToast(exception.getMessage());
				}

			});
		}
	}
	 /**
	  * Analytics page timing is keyed by tag and paired between onResume and onPause.
	  */
	 @Override
	public void onPause() {
		super.onPause();
		Analytics.onPageEnd(tag);
	}
	@Override
	public void onResume() {
		super.onResume();
		Analytics.onPageStart(tag);
	}

}
