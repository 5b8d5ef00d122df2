/*
 * Loads a bundled binary table of provinces, cities and districts into three lists once, through a
 * lazily created singleton, and answers lookups over them. readBinary decodes records, each tagged
 * by a leading level integer, until the stream ends. The getters hand out copies of the lists. The
 * by-parent lookups binary-search on a leading digit prefix of the ids, then widen to the run of
 * entries whose parent id matches. The name searches match by substring, and the id predicates
 * classify an id by integer division.
 */
package cld.navi.region;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 该类提供国内城市，区县信息。
 */
public class CldRegionEx {
	
	/**
	 * Declared volatile so that the double-checked locking in getInstance never publishes a partly
	 * constructed instance to another thread.
	 */
	static volatile CldRegionEx mInstance = null;
	
	public static CldRegionEx getInstance(){
		if(mInstance == null){
			synchronized (CldRegionEx.class) {
				// The second null check inside the lock stops two threads that both saw null from
				// each building the object and loading the table.
				if(mInstance == null){
					mInstance = new CldRegionEx();
				}
			}
		}
		return mInstance;
	}
	
	/**
	 * Field initializers run before this body, so the three lists already exist when initData
	 * fills them.
	 */
	private CldRegionEx(){
		initData();
	}
	
	/**
	 * The lists are filled in file order. The by-parent lookups rely on entries that share a
	 * parent lying next to each other, ordered by their id prefix.
	 */
	public  ArrayList<ProvinceLevel> mLeve1List = new ArrayList<ProvinceLevel>();
	public  ArrayList<CityLevel> mLeve2List = new ArrayList<CityLevel>();
	public  ArrayList<DistrictLevel> mLeve3List = new ArrayList<DistrictLevel>();
	
	private void initData() {
		InputStream inputStream = this.getClass().getResourceAsStream("/res/DisTableEx.cld");
		// If the resource is absent, the lists stay empty, and the by-parent lookups return null.
		if(inputStream != null){
			readBinary(inputStream);
		}
	}
	
	
	
	/**
	 * Record layout: an int level; for level 1 an int id, a UTF name and a UTF suffix; for levels
	 * 2 and 3 an int parentid, an int id and a UTF name. Any other level value reads nothing more,
	 * so the next int is taken as a new level.
	 */
	void readBinary(InputStream inputStream) {
		DataInputStream in = null;
		try {
			// Clearing first lets a repeated read replace the earlier contents instead of adding
			// to them.
			mLeve1List.clear();
			mLeve2List.clear();
			mLeve3List.clear();

			in = new DataInputStream(new BufferedInputStream(inputStream));

			System.out.println("readbinary start");

			// No exit condition: the loop ends only when a read throws, and reaching end of stream
			// is the expected way out.
			while (true) {
				int level = in.readInt();
				if (level == 1) {
					ProvinceLevel item = new ProvinceLevel();
					item.lelvel = level;
					item.id = in.readInt();
					item.name = in.readUTF();
					item.name_sufix = in.readUTF();
					mLeve1List.add(item);
				} else if (level == 2) {
					CityLevel item = new CityLevel();
					item.lelvel = level;
					item.parentid = in.readInt();
					item.id = in.readInt();
					item.name = in.readUTF();
					mLeve2List.add(item);
				} else if (level == 3) {
					DistrictLevel item = new DistrictLevel();
					item.lelvel = level;
					item.parentid = in.readInt();
					item.id = in.readInt();
					item.name = in.readUTF();
					mLeve3List.add(item);
				}
			}
		} catch (EOFException e) {
			// End of input is the normal finish.
			if (null != in) {
				try {
					in.close();
					in = null;
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		} catch (Exception e) {
			// On any other failure, the records read before the error stay in the lists.
			e.printStackTrace();
			try {
				in.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	
	/**
	 * @ 返回省列表
	 * @return ArrayList<ProvinceLevel>
	 */
	public ArrayList<ProvinceLevel> getProvinceList()
	{
		// Returns a new list, so callers may add or remove entries without changing the shared
		// table.
		ArrayList<ProvinceLevel> list = new ArrayList<ProvinceLevel>();
		list.addAll(mLeve1List);
		return list;
	}

	
	/**
	 * @ 返回区县列表
	 * @return ArrayList<DistrictLevel>
	 */
	public ArrayList<DistrictLevel> getDistrictList()
	{
		ArrayList<DistrictLevel> list = new ArrayList<DistrictLevel>();
		list.addAll(mLeve3List);
		return list;
	}
	
	
	
	/**
	 * 根据省ID，返回省下所有市的列表
	 * @param provinceId
	 * @return ArrayList<CityLevel>
	 */
	public ArrayList<CityLevel> getCityListByProvinceId(int provinceId)
	{	
		int index = 0;
		if(mLeve2List !=null && mLeve2List.size()>0){
			
			int low = 0;    //第1个元素
			int high = mLeve2List.size();//元素个数
			
			ArrayList<CityLevel> list = new ArrayList<CityLevel>();
			
			// Keeps the first two decimal digits of the id, e.g. 110000 gives 11. The binary
			// search compares against this value.
			int provinceTmpId = Integer.valueOf(String.valueOf(provinceId).substring(0,2));
			
			// Municipality and special-district ids skip the search and scan every city for an
			// exact parentid match.
			if(isMunicipality(provinceId) || isSpecialDistrict(provinceId))
			{
				for(CityLevel item : mLeve2List)
				{
					if(item.parentid == provinceId)
					{
						list.add(item);
					}
				}
				return list;
			}else{
				
				//二分法查找
				while(true)
				{
					// Search over the half-open range [low, high). It stops when a probe's prefix
					// matches or the range shrinks to one slot. index keeps the last probed
					// position, and stays 0 if no probe ran. Example: low 0, high 10 probes 5.
					if((high - low) <= 1)
					{
						break;
					}
					
					index = (high+low)/2;
					CityLevel item = mLeve2List.get(index);
					
					int cityTmpId = Integer.valueOf(String.valueOf(item.id).substring(0,2));
					
					if(cityTmpId == provinceTmpId)
					{
						break;
					}else if(cityTmpId < provinceTmpId){
						low = index;
					}else{
						high = index;
					}
					
				}
				
				//向前遍历
				for(int i = index;i >= 0;i--){
					CityLevel item = mLeve2List.get(i);
					if(item.parentid != provinceId)
					{
						break;
					}
					list.add(0,item);
				}
				//向后遍历
				for(int i = (index+1);i < mLeve2List.size();i++){
					CityLevel item = mLeve2List.get(i);
					if(item.parentid != provinceId)
					{
						break;
					}
					list.add(item);
				}
			}
			return list;
		}
		
		return null;
	}
	
	/**
	 * 根据城市ID，返回该城市下所有区县的列表
	 * @param cityId
	 * @return ArrayList<DistrictLevel>
	 */
	public ArrayList<DistrictLevel> getDistrictListByCityId(int cityId)
	{
		int index = 0;
		if(mLeve3List !=null && mLeve3List.size()>0){
			
			int low = 0;    //第1个元素
			int high = mLeve3List.size();//元素个数
			
			ArrayList<DistrictLevel> list = new ArrayList<DistrictLevel>();
			
			// Same scheme as the city lookup, but with a four-digit prefix, e.g. 110100 gives
			// 1101.
			int cityTmpId = Integer.valueOf(String.valueOf(cityId).substring(0,4));
			
			if(isMunicipality(cityId) || isSpecialDistrict(cityId))
			{
				for(DistrictLevel item : mLeve3List)
				{
					if(item.parentid == cityId)
					{
						list.add(item);
					}
				}
				return list;
			}else{
				
				//二分法查找
				while(true)
				{
					if((high - low) <= 1)
					{
						break;
					}
					
					index = (high+low)/2;
					DistrictLevel item = mLeve3List.get(index);
					
					int districtTmpId = Integer.valueOf(String.valueOf(item.id).substring(0,4));
					
					if(districtTmpId == cityTmpId)
					{
						break;
					}else if(districtTmpId < cityTmpId){
						low = index;
					}else{
						high = index;
					}
					
				}
				
				//向前遍历
				for(int i = index;i >= 0;i--){
					DistrictLevel item = mLeve3List.get(i);
					if(item.parentid != cityId)
					{
						break;
					}
					list.add(0,item);
				}
				//向后遍历
				for(int i = (index+1);i < mLeve3List.size();i++){
					DistrictLevel item = mLeve3List.get(i);
					if(item.parentid != cityId)
					{
						break;
					}
					list.add(item);
				}
			}
			return list;
		}
		return null;
	}
	
	/**
	 * @param cityName：城市名
	 * @return 城市ID
	 */
	public int searchCityId(String cityName){
		// Returns 0 when no city name contains the key.
		CityLevel city = searchCity(cityName);
		if(city != null){
			return city.id;
		}else{
			return 0;
		}
	}
	
	/**
	 * 
	 * @param key:前端输入字符串
	 * @return 省对象
	 */
	public ProvinceLevel searchMunicipalities(String key){
		if(null == key || key.isEmpty()){
			return null;
		}
		
		if(mLeve1List.size() <= 0){
			return null;
		}else{
			ProvinceLevel result = null;
			for(ProvinceLevel item : mLeve1List){
				// The first province whose name appears inside the key wins, in list order.
				if(key.contains(item.name)){
					result = item;
					break;
				}
			}
			if(result != null){
				String s = result.name;
				
				// A match is returned only if its name is one of the six names listed. Any other
				// match gives null.
				if(0 == s.compareTo("北京")
						|| 0 == s.compareTo("天津")
						|| 0 == s.compareTo("上海")
						|| 0 == s.compareTo("重庆")
						|| 0 == s.compareTo("香港")
						|| 0 == s.compareTo("澳门")){
					return result;
				}else{
					return null;
				}
			}else{
				return result;
			}
		}	
	}
	
	/**
	 * 
	 * @param:前端输入字符串
	 * @return 省对象
	 */
	public ProvinceLevel searchProvince(String key){
		if(null == key || key.isEmpty()){
			return null;
		}
		
		if(mLeve1List.size() <= 0){
			return null;
		}else{
			ProvinceLevel result = null;
			for(ProvinceLevel item : mLeve1List){
				if(key.contains(item.name)){
					result = item;
					break;
				}
			}
			return result;
		}	
	}
	
	/**
	 * 
	 * @param key:输入字符串
	 * @return 城市对象
	 */
	public CityLevel searchCity(String key){
		if(null == key || key.isEmpty()){
			return null;
		}
		
		// Keys shorter than two characters are rejected. The loop does not break, so the last
		// matching city in list order is returned.
		if(key.length() < 2){
			return null;
		}else{
			if(mLeve2List.size() <= 0){
				return null;
			}else{
				CityLevel result = null;
				for(CityLevel item : mLeve2List){
					if(item.name.contains(key)){
								result = item;
					}
				}
				return result;
			}		
		}	
	}
	
	/**
	 * 
	 * @param key:输入字符串
	 * @return 区县对象
	 */
	public DistrictLevel searchDistrict(String key){
		if(null == key || key.isEmpty()){
			return null;
		}
		
		if(key.length() < 2){
			return null;
		}else{
			if(mLeve2List.size() <= 0){
				return null;
			}else{
				DistrictLevel result = null;
				// As with cities, the last district whose name contains the key is returned.
				for(DistrictLevel item : mLeve3List){
					if(item.name.contains(key)){
						result = item;
					}
				}
	
				return result;
			}		
		}
	}
	
	/**
	 *@param id:
	 *@return 判断是否为直辖市
	 */
	public boolean isMunicipality(int id){
		// Integer division drops the last three digits, e.g. 20500 / 1000 = 20, so any id from
		// 10000 to 10999 counts for prefix 10.
		if(id / 1000 == 10 
				|| id / 1000 == 20
				|| id / 1000 == 30
				|| id / 1000 == 40){
			return true;
		}else{
			return false;
		}	
	}
	
	/**
	 *@param id:
	 *@return 判断是否为特别行政区
	 */
	public boolean isSpecialDistrict(int id){
		// Matches ids from 852000 to 853999, since each division truncates toward zero.
		if(id/1000 == 852 || id/1000 == 853){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 *@param id:
	 *@return 判断是否为自治区
	 */
	public boolean isAutonomousRegions(int id){
		// Divides by 10000, e.g. 150100 gives 15. Unlike the other predicates, this one is not
		// used by the lookups here.
		if(id/10000 == 15
			|| id/10000 == 45
			|| id/10000 == 54
			|| id/10000 == 64
			|| id/10000 == 65){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * One level-1 record. readBinary sets every field, so the defaults show only on instances
	 * built elsewhere.
	 */
	public static class ProvinceLevel{
		public int lelvel = 1;
		public int id = 0;
		public String name = "";
		public String name_sufix = "";
		@Override
		public String toString() {
			return "level:" + lelvel + " " + id + "  " + name + "  " + name_sufix;
		}	
	}
	
	public static class CityLevel{
		public int lelvel = 2;
		public int parentid = 0;
		public int id = 0;
		public String name = "";
		@Override
		public String toString() {
			return "level:" + lelvel + " " + parentid + "  " + id + "  " + name ;
		}	
	}

	public static class DistrictLevel{
		public int lelvel = 3;
		public int parentid = 0;
		public int id = 0;
		public String name = "";
		@Override
		public String toString() {
			return "level:" + lelvel + " " + parentid + "  " + id + "  " + name ;
		}	
	}

}
