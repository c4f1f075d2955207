/*
 * Fills the shared `StringTable` with Russian display text. Its only code is a constructor, and
 * each line of it writes a static field of `StringTable`. Creating an instance therefore replaces
 * whatever text those fields held for the whole program. Fields this file does not set keep their
 * earlier values. Error messages start with a four-digit code, and many strings hold '@' markers
 * where other values belong.
 */
package shared.onyx.langjava;

/**
 * The class declares no fields of its own; all the text it supplies ends up in `StringTable`.
 */
public class StringTableImpl_RU
{
	/**
	 * Because these fields are static, the table constructed last decides what every caller reads.
	 * The assignments are independent, so their order inside the constructor does not matter.
	 */
	public StringTableImpl_RU()
	{

		// Two distinct strings go to two fields, so a caller comparing them can tell them apart by
		// the trailing "1".
		StringTable.easterEgg                  = "Супер пупер!";
		StringTable.easterEgg2                 = "Супер пупер! 1";

		StringTable.property                   = "Свойство";
		StringTable.notFound                   = "Не найдено";
		StringTable.notAnInteger               = "не является целым числом";
		// The text blames a wrong decimal separator as a likely cause, so it suits input that
		// failed to parse as a number, not input that parsed but was out of range.
		StringTable.notANumber                 = "не является числом! (Неправильный десятичного разделителя?)";

		// Only text is set here; the bracketed word is part of the string itself.
		StringTable.detailsHint                = "[Нажмите] для получения подробной информации";
		StringTable.start                      = "Начать" ;
		StringTable.end                        = "Конец";
		StringTable.startTourInfo              = "Начните, Экскурсионное информация";

		StringTable.canceledByUser             = "Отменено пользователем";
		StringTable.ascending                  = "Восходящий";
		StringTable.descending                 = "Нисходящий";
		StringTable.sortByName                 = "По имени";
		StringTable.sortByDate                 = "Дата";

		StringTable.yearly                     = "каждый год";
		StringTable.monthly                    = "В месяц";
		StringTable.weekly                     = "еженедельно";

		StringTable.year                       = "год";
		StringTable.years                      = "лет";
		StringTable.month                      = "Месяц";
		StringTable.week                       = "неделя";
		StringTable.whatever                   = "все равно";

		StringTable.easy                       = "легко";
		StringTable.medium                     = "среда";
		StringTable.hard                       = "трудно";

		// These labels carry their distances only as text. Editing "5 км" changes what is shown
		// and nothing in this file that measures or filters.
		StringTable.distance5km                = "5 км";
		StringTable.distance20km               = "20 км";
		StringTable.distance50km               = "50 км";
		StringTable.distance100km              = "100 км";

		// The four duration labels form a ladder from one hour to more than four. Keep the same
		// steps if the wording changes.
		StringTable.upTo1Hour                  = "на 1 час,";
		StringTable.upTo2Hours                 = "2ч";
		StringTable.upTo4Hours                 = "в 4 ч";
		StringTable.moreThan4Hours             = "более 4 часов";

		StringTable.currentMapPosition         = "Текущее положение на карте";
		StringTable.currentGpsPosition         = "Текущее положение GPS";

		StringTable.tourName                   = "Название тура";
		StringTable.placeName                  = "Название места";
		StringTable.name                       = "Название";

		StringTable.distance                   = "удаление";
		StringTable.difficulty                 = "Трудность";
		StringTable.altitudeMeters             = "Высота";

		StringTable.experienceValue            = "Значение Опыт";
		// Error
		StringTable.errorOpenFile              = "0021 Не удалось открыть файл! '@'";
		// The quote marks around the file name are plain escaped Java quotes, so they show as
		// quote marks whether or not the display layer decodes HTML.
		StringTable.errorFileNotFound          = "0049 Файл не найден: \"@\"!";

		// The embedded newline splits this message over two lines wherever it is shown as plain
		// text.
		StringTable.errorRenameDirectory       = "0051 Переименование каталога '@' не удалось!\nКаталог не найден!";
		StringTable.errorInvalidTrackType      = "0085 Трек :: тип проверки (@) Неверный тип!";
		// This string holds two '@' markers. The wording puts the requested number first and the
		// maximum second, so a translation should keep that order.
		StringTable.errorTrackPointOutOfRange  = "0086 getTrackPoint (№ = @) аргумент вне диапазона, макс: @";

		StringTable.errorSavePreviewTrack      = "0088 Сохранение дорожки, что каких скачал с предварительным просмотром, не допускается!";
		StringTable.errorIllegalStartToken     = "0089 Незаконное маркер в стартовый раздел '@'";
		StringTable.errorSectionType           = "0090 Track.sectiontype2str (@)";

		StringTable.errorAutosaveFailed        = "0091 автосохранение не удалось!";

		// The text between the dash and "== NULL" is kept exactly as it is; the code "0101" is
		// what identifies the message.
		StringTable.errorTrackPointNull        = "0101 TrackPoint - ул == NULL";
		StringTable.errorTrackPointNoPart      = "0102 TrackPoint ('@') ни одна часть не найдено!";
		StringTable.errorTrackPointDimensions  = "0103 TrackPoint - '@' не вектор с размерами 2-4!";

		// The two messages differ only in the bracketed "Binary" and "String" suffix and in their
		// codes, 0126 and 0127. This lets the output show which format failed.
		StringTable.errorInvalidTrackPointBinary = "0126 Неверный точки трека! (Binary)";
		StringTable.errorInvalidTrackPointString = "0127 Неверный точки трека! (String)";

		// Place category names
		StringTable.waypoint                  = "Точки";
		StringTable.destination               = "Конечная точка";
		StringTable.navigationPoint           = "Навигационный пункт";

		StringTable.webcam                    = "Камера";
		StringTable.peak                      = "Топ";
		StringTable.hut                       = "Хижина";

		StringTable.capital                   = "Капитал";
		StringTable.city                      = "Город";
		// `city` and `town` receive identical text, so these two place categories display the same
		// label.
		StringTable.town                      = "Город";
		StringTable.village                   = "Деревня";

		StringTable.parkingLot                = "Стоянка для машин";
		StringTable.restaurant                = "Ресторан";
		StringTable.gasStation                = "Автозаправочная станция";
		StringTable.fastFood                  = "Фастфуд";
		StringTable.cafe                      = "Кофейня";
		StringTable.hospital                  = "Больница";

		StringTable.pub                       = "Паб";
		StringTable.busStop                   = "Автовокзал";
		StringTable.toilet                    = "ТУАЛЕТ" ;
		StringTable.atm                       = "Банкомат";
		StringTable.bar                       = "Бар";

		StringTable.theater                   = "Театр";
		StringTable.cinema                    = "Кино";
		StringTable.nightclub                 = "Ночной клуб";
		StringTable.beerGarden                = "Пивной сад";
		StringTable.iceCreamParlour           = "Мороженое салон";
		StringTable.taxi                      = "Такси";

		// Tour Types
		StringTable.allActivities             = "Все мероприятия";
		StringTable.hiking                    = "Пеший туризм";
		StringTable.mountainBiking            = "Горный велосипед";
		StringTable.cycling                   = "Езда на велосипеде";
		StringTable.skiTouring                = "Лыжные прогулки";
		StringTable.nordicWalking             = "Скандинавская ходьба";
		StringTable.horseRiding               = "Верховая езда";
		StringTable.sledging                  = "Сани";
		StringTable.snowshoe                  = "Снегоступ";
		StringTable.snowboard                 = "Сноуборд";
		StringTable.climbing                  = "Альпинизм";
		// `climbing` and `viaFerrata` are given the same string, so both tour types show one
		// label.
		StringTable.viaFerrata                = "Альпинизм";
		StringTable.running                   = "Пробег";

		StringTable.veryAthletic              = "Очень Спортивный";
		StringTable.athletic                  = "Спортивный";
		StringTable.unathletic                = "Нечестный";

		StringTable.calories                  = "Калории (ккал)";
		StringTable.caloriesHint              = "Это значение указывает (оценка) сожженные калории.";

		// Each food or drink label states its portion size in parentheses. Each one has a matching
		// `...Hint` field set just after it.
		StringTable.beer                      = "Пиво (0.5л)";
		StringTable.beerHint                  = "Это значение указывает на «потребляемые» пива.";

		StringTable.appleJuice                = "Яблочный сок (0,5 л)";
		StringTable.appleJuiceHint            = "Это значение указывает на «потребляемые» яблочные соки.";

		StringTable.wienerSchnitzel           = "Шницель по-венски (150)";
		StringTable.wienerSchnitzelHint       = "Это значение указывает 'потребляемой' Шницель по-венски.";

		StringTable.frankfurters              = "Сосиски (пара)";
		// This is the last field the constructor writes. Any `StringTable` field not set above
		// keeps its previous text after construction.
		StringTable.frankfurtersHint          = "Это значение указывает на «потребляемые» сосиски";
	}
}
