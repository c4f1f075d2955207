/*
 * Loads the Korean texts into the shared StringTable by assigning its static fields from the
 * constructor. Building an instance has no other effect. It overwrites any language table set
 * earlier, and whichever table is constructed last supplies the text seen everywhere.
 */
package shared.onyx.langjava;

public class StringTableImpl_KO
 {
	/**
	 * This constructor assigns the same fields in the same order as the Italian table. A field
	 * added to StringTable therefore needs an entry here too, or it keeps the text of the language
	 * loaded before.
	 */
	public StringTableImpl_KO()
	 {
	    StringTable.easterEgg = "슈퍼 괜찮아요!";
	    StringTable.easterEgg2  = "슈퍼 괜찮아요! (1)";
	    
	    StringTable.property   = "재산";
	    StringTable.notFound   = "찾을 수 없습니다";
	    StringTable.notAnInteger = "정수는 아니다";
	    StringTable.notANumber = "숫자가 아니다! (잘못된 소수 구분?)";
	    StringTable.detailsHint = "자세한 내용은 [보도]";
	    StringTable.start = "시작하기";
	    StringTable.end = "끝";
	    StringTable.startTourInfo = ", 관광 안내를 시작합니다";
	    StringTable.canceledByUser = "사용자에 의해 취소";
	    
	    StringTable.ascending   = "오름차순";
	    StringTable.descending  = "내림차순";
	    StringTable.sortByName = "이름으로";
	    StringTable.sortByDate = "날짜";
	    StringTable.yearly = "매년";
	    StringTable.monthly = "달마다";
	    StringTable.weekly = "주간";
	    
	    StringTable.year = "년";
	    StringTable.years = "연령";
	    StringTable.month = "월";
	    StringTable.week = "주";
	    StringTable.whatever = "모두 같은";
	    StringTable.easy = "쉽게";
	    StringTable.medium = "중";
	    StringTable.hard = "어려운";
	    
	    // These distance labels omit the space between number and unit that the Italian table
	    // uses.
	    StringTable.distance5km = "5km";
	    StringTable.distance20km = "20km";
	    StringTable.distance50km = "50km";
	    StringTable.distance100km = "100km";
	    
	    StringTable.upTo1Hour= "상반기";
	    StringTable.upTo2Hours= "이 2h합니다";
	    StringTable.upTo4Hours= "4h를합니다";
	    StringTable.moreThan4Hours = "4 시간 이상";
	    
	    StringTable.currentMapPosition = "현재지도 위치";
	    StringTable.currentGpsPosition = "현재 GPS 위치";
	    
	    StringTable.tourName   = "투어 이름";
	    StringTable.placeName  = "지명";	    
	    StringTable.name      = "이름";
	    StringTable.distance  = "제거";
	    StringTable.difficulty   = "어려움";
	    StringTable.altitudeMeters = "고도";
	    StringTable.experienceValue   = "체험 값";

			// Error messages
	    StringTable.errorOpenFile = "0021 파일을 열 수 없습니다! '@'";
	    // The error texts keep the same four-digit code prefixes as the Italian table. In the
	    // messages for 0086 and 0089, Korean word order moves the code inside the sentence rather
	    // than leaving it at the start.
	    StringTable.errorFileNotFound = "0049 파일을 찾을 수 없습니다 : '@'!";
	    // The embedded \n puts the directory-not-found note on its own line.
	    StringTable.errorRenameDirectory = "0051 이름 바꾸기 디렉토리는 '@'실패!\n디렉터리를 찾을 수 없습니다!";
	    StringTable.errorInvalidTrackType = "0085 트랙 :: 검사 유형 (@) 잘못된 유형!";
	    // Both '@' markers are kept: the first follows 'NR =' and the second stands at the end
	    // after the colon.
	    StringTable.errorTrackPointOutOfRange = "범위, 최대 중 0086 getTrackPoint (NR = @) 인수 : @";
	    StringTable.errorSavePreviewTrack = "0088 트랙을 저장, 미리보기와 다운로드 무슨 일이 허용되지 않습니다!";
	    StringTable.errorIllegalStartToken = "시작 섹션에서 0089 잘못된 토큰 '@'";
	    StringTable.errorSectionType = "0090 Track.sectiontype2str (@)";
	    StringTable.errorAutosaveFailed = "0091 자동 저장 실패!";
	    StringTable.errorTrackPointNull= "0101 트랙 포인트 - STR == 널 (null)";
	    StringTable.errorTrackPointNoPart= "0102 트랙 포인트 ( '@') 어떠한 부분도 찾을 수 없습니다!";
	    StringTable.errorTrackPointDimensions = "0103 트랙 포인트 - 치수 2-4 벡터가 아닌 '@'!";
	    StringTable.errorInvalidTrackPointBinary = "0126 잘못된 트랙 포인트! (이진)";
        StringTable.errorInvalidTrackPointString = "0127 잘못된 트랙 포인트! (문자열)";   
               
        StringTable.waypoint ="웨이 포인트";
        StringTable.destination ="엔드 포인트";
        StringTable.navigationPoint ="탐색 점";
        StringTable.webcam ="카메라";
        StringTable.peak ="상단";
        StringTable.hut ="오두막";
        StringTable.capital ="자본";
        // The city and town fields get the same text here as well.
        StringTable.city ="도시";
        StringTable.town ="도시";
        StringTable.village ="마을";
        StringTable.parkingLot ="주차장";
        StringTable.restaurant ="레스토랑";
        StringTable.gasStation ="주유소";
        StringTable.fastFood ="패스트 푸드";
        StringTable.cafe ="커피 숍";
        StringTable.hospital ="병원";
        StringTable.pub ="선술집";
        StringTable.busStop ="버스 정류장";
        StringTable.toilet ="WC";
        StringTable.atm ="ATM";
        StringTable.bar ="바";
        StringTable.theater ="극장";
        StringTable.cinema ="영화";
        StringTable.nightclub ="나이트 클럽";
        StringTable.beerGarden ="비어 가든";
        StringTable.iceCreamParlour ="아이스크림 팔러";
        StringTable.taxi ="택시";
        
        StringTable.allActivities = "모든 활동";
        StringTable.hiking = "하이킹";
        StringTable.mountainBiking = "산악 자전거";
        StringTable.cycling = "사이클링";
        StringTable.skiTouring = "스키 투어";
        StringTable.nordicWalking = "노르딕 워킹";
        StringTable.horseRiding = "승마";
        StringTable.sledging = "터보건";
        StringTable.snowshoe = "스노";
        StringTable.snowboard = "스노우 보드";
        StringTable.climbing = "암벽 등반";
        StringTable.viaFerrata = "등산";
        StringTable.running = "달리기";
        
        StringTable.veryAthletic = "매우 스포티 한";
        StringTable.athletic = "운동";
        StringTable.unathletic = "비신사적";
        // As in the Italian table, each label below has a matching Hint field. Portion sizes here
        // use a decimal point, as in 0.5L.
        StringTable.calories = "열량 (킬로 칼로리)";
        StringTable.caloriesHint = "이 값은 (추정) 칼로리를 나타냅니다.";
        StringTable.beer = "맥주 (0.5L)";
        StringTable.beerHint = "이 값은 '소비'의 맥주를 나타냅니다.";
        StringTable.appleJuice = "사과 주스 (0.5L)";
        StringTable.appleJuiceHint = "이 값은 '소비'사과 주스를 나타냅니다.";
        StringTable. wienerSchnitzel = "소시지 닭 꼬치 (150g)";
        StringTable. wienerSchnitzelHint = "이 값은 '소비'소시지 닭 꼬치를 나타냅니다.";
        StringTable. frankfurters = "소시지 (쌍)";
        StringTable.frankfurtersHint = "이 값은 '소비'프랑크푸르트를 나타낸다";
    }
}
