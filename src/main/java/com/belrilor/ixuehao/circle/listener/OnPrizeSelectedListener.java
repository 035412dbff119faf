/*
 * Callbacks a host activity implements to receive the results of the prize screens; each select
 * method gets an ok flag plus the details its prize type needs.
 */
package com.belrilor.ixuehao.circle.listener;

public interface OnPrizeSelectedListener {

	void isSelected(boolean selected);

	void loaded(boolean loaded);
	
	void confirm();

	public void selectVirtual(boolean ok, String virtualGoods);

	public void selectGoods(boolean ok, String name, String icon, String goods);

	public void selectPhoneBill(boolean ok, String phone);

	public void selectCash(boolean ok, String name, String address,
			String phone, String cash);
	
	public void selectEnd(boolean end);
}
