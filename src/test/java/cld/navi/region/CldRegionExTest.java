/*
 * Checks CldRegionEx against the bundled table and against small binary streams built in memory.
 * The expected counts, ids and names come from the bundled data. Each in-memory record starts with
 * an int level. A level-1 record then holds an id and two UTF strings. A level-2 record holds a
 * province id, its own id and a UTF name. The tests that call readBinary reload the bundled
 * resource in finally, so the other tests still see the full table.
 */
package cld.navi.region;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.junit.Test;

import cld.navi.region.CldRegionEx.CityLevel;
import cld.navi.region.CldRegionEx.DistrictLevel;
import cld.navi.region.CldRegionEx.ProvinceLevel;

public class CldRegionExTest {

	/**
	 * Every test reads this one field, so data loaded by readBinary stays in place until the
	 * resource is read again.
	 */
	private final CldRegionEx region = CldRegionEx.getInstance();

	@Test
	public void loadsTheShippedTable() {
		// The bundled table holds 34 level-1, 343 level-2 and 3003 level-3 entries.
		assertEquals(34, region.mLeve1List.size());
		assertEquals(343, region.mLeve2List.size());
		assertEquals(3003, region.mLeve3List.size());
	}

	@Test
	public void listsProvinces() {
		ArrayList<ProvinceLevel> list = region.getProvinceList();
		assertEquals(34, list.size());
		assertEquals("北京", list.get(0).name);
		assertEquals("维吾尔自治区", list.get(30).name_sufix);
		// Clearing the returned list must not shrink the next result, so each call is expected to
		// hand out a separate list.
		list.clear();
		assertEquals(34, region.getProvinceList().size());
	}

	@Test
	public void listsDistricts() {
		assertEquals(3003, region.getDistrictList().size());
	}

	@Test
	public void citiesOfProvinceByPrefixSearchAndFullScan() {
		ArrayList<CityLevel> jiangsu = region.getCityListByProvinceId(320000);
		assertEquals(13, jiangsu.size());
		assertEquals("南京市", jiangsu.get(0).name);
		assertEquals("宿迁市", jiangsu.get(12).name);

		// Ids outside the six-digit pattern still resolve: 40000 has the single city 40100, and
		// 852000 leads to its special region.
		ArrayList<CityLevel> chongqing = region.getCityListByProvinceId(40000);
		assertEquals(1, chongqing.size());
		assertEquals(40100, chongqing.get(0).id);
		assertEquals("香港特别行政区", region.getCityListByProvinceId(852000).get(0).name);

		// An id with no cities yields an empty list, not null.
		assertTrue(region.getCityListByProvinceId(990000).isEmpty());
	}

	@Test
	public void citiesOfProvinceJustBelowAProbe() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Each record's province id is its city id rounded down to ten thousand. For example,
		// 140100 / 10000 * 10000 = 140000. The query for 140000 must land on the record right
		// after 130100's.
		for (int id : new int[] { 130100, 140100, 150100, 150200 }) {
			out.writeInt(2);
			out.writeInt(id / 10000 * 10000);
			out.writeInt(id);
			out.writeUTF("市" + id);
		}
		try {
			region.readBinary(new ByteArrayInputStream(bytes.toByteArray()));
			assertEquals(140100, region.getCityListByProvinceId(140000).get(0).id);
		} finally {
			// Reload the shipped table so later tests see all 343 cities again.
			region.readBinary(CldRegionEx.class.getResourceAsStream("/res/DisTableEx.cld"));
		}
	}

	@Test
	public void districtsOfCityByPrefixSearchAndFullScan() {
		ArrayList<DistrictLevel> nanjing = region.getDistrictListByCityId(320100);
		assertEquals(11, nanjing.size());
		assertEquals("玄武区", nanjing.get(0).name);
		assertEquals("高淳区", nanjing.get(10).name);

		// Municipality and special-region city ids also return their districts.
		assertEquals(16, region.getDistrictListByCityId(10100).size());
		assertEquals(7, region.getDistrictListByCityId(853100).size());

		assertTrue(region.getDistrictListByCityId(990100).isEmpty());
	}

	@Test
	public void searchesProvinceInText() {
		assertEquals(320000, region.searchProvince("江苏省南京市").id);
		assertNull(region.searchProvince("火星"));
	}

	@Test
	public void searchesMunicipalitiesOnly() {
		assertEquals(40000, region.searchMunicipalities("重庆市渝中区").id);
		assertEquals(852000, region.searchMunicipalities("香港").id);
		assertNull(region.searchMunicipalities("江苏省"));
		assertNull(region.searchMunicipalities("火星"));
	}

	@Test
	public void searchesCityTakingTheLastMatch() {
		assertEquals("南京市", region.searchCity("南京").name);
		assertEquals(320100, region.searchCityId("南京"));
		assertEquals(0, region.searchCityId("火星"));
		// "州市" ends several city names, and the last match in table order, 620100, is expected. A
		// bare "南" is expected to find nothing.
		assertEquals(620100, region.searchCity("州市").id);
		assertNull(region.searchCity("南"));
	}

	@Test
	public void searchesDistrictTakingTheLastMatch() {
		assertEquals(320102, region.searchDistrict("玄武").id);
		// "朝阳区" occurs under more than one city, and the later entry 220104 wins.
		assertEquals(220104, region.searchDistrict("朝阳区").id);
		assertNull(region.searchDistrict("区"));
	}

	@Test
	public void searchesRefuseNullAndEmptyKeys() {
		// Both null and the empty key must return null from every search, not throw.
		for (String key : new String[] { null, "" }) {
			assertNull(region.searchProvince(key));
			assertNull(region.searchMunicipalities(key));
			assertNull(region.searchCity(key));
			assertNull(region.searchDistrict(key));
		}
	}

	@Test
	public void classifiesIds() {
		assertTrue(region.isMunicipality(10000));
		assertTrue(region.isMunicipality(40229));
		assertFalse(region.isMunicipality(320000));
		assertTrue(region.isSpecialDistrict(853101));
		assertFalse(region.isSpecialDistrict(710000));
		assertTrue(region.isAutonomousRegions(650100));
		assertFalse(region.isAutonomousRegions(320000));
	}

	@Test
	public void readBinarySkipsUnknownLevelAndKeepsRecordsBeforeTruncation() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// An unknown level 9 is skipped. It is followed by a complete level-1 record and then a
		// level-2 record cut off after its province id.
		out.writeInt(9);
		out.writeInt(1);
		out.writeInt(320000);
		out.writeUTF("江苏");
		out.writeUTF("省");
		out.writeInt(2);
		out.writeInt(320000);
		try {
			region.readBinary(new ByteArrayInputStream(bytes.toByteArray()));
			assertEquals(1, region.mLeve1List.size());
			assertEquals("江苏", region.mLeve1List.get(0).name);
			assertTrue(region.mLeve2List.isEmpty());
		} finally {
			region.readBinary(CldRegionEx.class.getResourceAsStream("/res/DisTableEx.cld"));
		}
		// Once the finally block has run, the full city list is back.
		assertEquals(343, region.mLeve2List.size());
	}
}
