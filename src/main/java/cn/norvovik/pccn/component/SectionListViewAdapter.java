/*
 * Flattens sections described by a SectionListViewCallBack into one ListView position range, where
 * each section with a visible header contributes one header item followed by its rows.
 * getSectionAndRowIndex writes the public section and row fields, which isEnabled, getItemViewType
 * and getView read right after calling it, so those fields hold only the latest lookup. Headers
 * use view type 0 and are disabled; rows use type 1.
 */
package cn.norvovik.pccn.component;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

public class SectionListViewAdapter extends BaseAdapter implements SectionIndexer {

	int SECTION_TYPE = 0;
	int ROW_TYPE = 1;

	public interface SectionListViewCallBack{
		public int numberOfSectionsInListView();
		public int numberOfRowsInSection(int section);
		public View getSectionView(int position, int section, View convertView, ViewGroup parent);
		public View getView(int position, int section, int row, View convertView, ViewGroup parent);
		public int getPositionForSection(int section);
		public int getSectionForPosition(int position);
		/**
		 * 是否显示段view
		 * @param section
		 */
		boolean getSectionViewVisilble(int section);
		/**
		 * 获取段view上显示的字
		 */
		Object[] getSections();
	}

	private SectionListViewCallBack callback;

	public SectionListViewAdapter(SectionListViewCallBack callback){
		this.callback = callback;
	}

	@Override
	public int getCount() {
		// Sums every section's rows plus one per visible header; if no section has rows, the count
		// is 0 even when headers are visible.
		int count = 0;
		int section = 0;
		int headViewCount = 0;
		while(section < callback.numberOfSectionsInListView()){
			count += callback.numberOfRowsInSection(section);
			if( callback.getSectionViewVisilble(section)){
				headViewCount ++;
			}
			section++;
		}

		if( count == 0 ){
			return 0;
		}

		/*如果有分隔块，则在item的总数上加上分隔块的数目*/
		count += headViewCount;
		return count;
	}

	@Override
	public boolean isEnabled(int position) {
		getSectionAndRowIndex(position);
		if( callback.getSectionViewVisilble(section) ){
			//显示分隔块
		}else{
			// Without a header, the -1 offset built into getSectionAndRowIndex does not apply, so
			// row is shifted up by one; only a header ends at -1.
			row++;
		}
		if( row == -1 ){
			//是分隔块,当分隔块不可点击时,该方法返回false
			return false;
		}
		return super.isEnabled(position);
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		getSectionAndRowIndex(position);

		if( callback.getSectionViewVisilble(section) ){
			//显示分隔块
		}else{
			row++;
		}

		if( row == -1 ){
			return SECTION_TYPE;
		}

		return ROW_TYPE;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		getSectionAndRowIndex(position);

		if( callback.getSectionViewVisilble(section) ){
			//显示分隔块
		}else{
			row++;
		}

		if( row == -1 ){
			return callback.getSectionView(position,section, convertView, parent);
		}

		return callback.getView(position, section, row, convertView, parent);
	}

	public int section,row;

	/**
	 * 根据position计算该位置元素属于那个段,以及行数(行数为-1代表分隔块)
	 * @param position item在listview中的全局position,不能和段中的row混淆
	 * @return 找到所属段返回0,否则返回-1
	 */
	public int getSectionAndRowIndex(int position){
		section = 0;
		row = 0;

		int sum = 0;
		for (int i = 0; i < callback.numberOfSectionsInListView(); i++) {

			// Row is computed before this section is added, assuming its header sits at index sum.
			// With headers and sections of 2 and 3 rows, position 4 fails section 0 (sum 3), then
			// gives row 4-3-1 = 0 in section 1 (sum 7); position 3 gives row -1, the header.
			row = position - sum - 1;
			sum += callback.numberOfRowsInSection(i);
			sum = sum + (callback.getSectionViewVisilble(i) ? 1 :0) ;

			if( position < sum ){
				section = i;
				return 0;
			}
		}

		return -1;
	}

	@Override
	public Object[] getSections() {
		return callback.getSections();
	}

	@Override
	public int getPositionForSection(int section) {
		return callback.getPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		return callback.getSectionForPosition(position);
	}

}
