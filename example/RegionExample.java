/*
 * Looks up a province from the first argument and a city from the second in the CldRegionEx
 * instance. For each match it prints the entry followed by its indented child list, fetched by the
 * found entry's id, and otherwise prints a not-found line.
 */
import cld.navi.region.CldRegionEx;
import cld.navi.region.CldRegionEx.CityLevel;
import cld.navi.region.CldRegionEx.DistrictLevel;
import cld.navi.region.CldRegionEx.ProvinceLevel;

/**
 * 用法: java -cp target/classes example/RegionExample.java 江苏 南京
 */
public class RegionExample {

	public static void main(String[] args) {
		// Both arguments are read unchecked, so a run with fewer than two arguments stops with an
		// ArrayIndexOutOfBoundsException.
		CldRegionEx region = CldRegionEx.getInstance();

		ProvinceLevel province = region.searchProvince(args[0]);
		if (province == null) {
			System.out.println("province not found: " + args[0]);
		} else {
			System.out.println(province);
			for (CityLevel city : region.getCityListByProvinceId(province.id)) {
				System.out.println("  " + city);
			}
		}

		CityLevel city = region.searchCity(args[1]);
		if (city == null) {
			System.out.println("city not found: " + args[1]);
		} else {
			System.out.println(city);
			for (DistrictLevel district : region.getDistrictListByCityId(city.id)) {
				System.out.println("  " + district);
			}
		}
	}
}
