/*
 * Gives the app one shared entry point to its local SQLite store. A lazily created singleton opens
 * a writable database through OpenHelper and builds one DAO per table over that connection, and
 * most public methods hand off to a single DAO. Category, alphabet-index and genre mappings are
 * read and written by passing the episode or show DAO to the mapping DAO, so stored ids can be
 * resolved into full entities. Each DAO is given the connection when it is built, so the DAOs are
 * rebuilt whenever the connection is replaced.
 */
package com.yahoo.mobile.client.android.plus7.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.yahoo.mobile.client.android.plus7.dao.CategorisedEpisodeDao;
import com.yahoo.mobile.client.android.plus7.dao.EpisodeDao;
import com.yahoo.mobile.client.android.plus7.dao.GenreDao;
import com.yahoo.mobile.client.android.plus7.dao.IndexedShowDao;
import com.yahoo.mobile.client.android.plus7.dao.ShowDao;
import com.yahoo.mobile.client.android.plus7.dao.TimeStampEpisodesOfShowDao;
import com.yahoo.mobile.client.android.plus7.model.Episode;
import com.yahoo.mobile.client.android.plus7.model.GenreShowIdPair;
import com.yahoo.mobile.client.android.plus7.model.Identifiable;
import com.yahoo.mobile.client.android.plus7.model.Show;
import com.yahoo.mobile.client.android.plus7.model.TimeStampEpisodesOfShow;
import com.yahoo.mobile.client.android.plus7.pojo.EpisodeCategories;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class DataManager {
    /**
     * Only the context from the first getInstance call is kept, and it is reused whenever the
     * database has to be reopened.
     */
    private final Context context;
    private ShowDao mShowDao;
    private GenreDao mGenreDao;
    private IndexedShowDao mIndexedShowDao;
    private EpisodeDao mEpisodeDao;
    private TimeStampEpisodesOfShowDao mTimeStampEpisodesOfShowDao;
    private CategorisedEpisodeDao mCategorisedEpisodeIDDao;
    private SQLiteDatabase db;
    private static DataManager instance;

    private DataManager(Context context) {
        this.context = context;
        db = new OpenHelper(this.context).getWritableDatabase();
        setUpDaos();
    }

    /**
     * Each DAO receives the current db at construction, so this must run after db is assigned and
     * again whenever db is replaced.
     */
    private void setUpDaos() {
        mShowDao = new ShowDao(db);
        mGenreDao = new GenreDao(db);
        mEpisodeDao = new EpisodeDao(db);
        mCategorisedEpisodeIDDao = new CategorisedEpisodeDao(db);
        mIndexedShowDao = new IndexedShowDao(db);
        mTimeStampEpisodesOfShowDao = new TimeStampEpisodesOfShowDao(db);
    }

    /**
     * Synchronized so that two threads cannot both see a null instance and open two connections.
     * Later calls ignore their context but still go through getDb, which reopens the database and
     * rebuilds the DAOs if it was closed in the meantime.
     */
    public static synchronized DataManager getInstance(Context context) {
        if (instance == null) {
            instance = new DataManager(context);
        }
        instance.getDb();
        return instance;
    }

    /**
     * Returns the current connection if it is open; otherwise it opens a new one and rebuilds the
     * singleton's DAOs over it before returning it.
     */
    public SQLiteDatabase getDb() {
        if (db.isOpen()) {
            return db;
        } else {
            db = new OpenHelper(context).getWritableDatabase();
            instance.setUpDaos();
            return db;
        }
    }

    /**
     * A null list is ignored. Entities are saved in list order, so an unsupported element throws
     * only after every earlier element has been stored.
     */
    public<T extends Identifiable> void save(List<T> entities) {
        if (entities != null) {
            for (T entity : entities) {
                save(entity);
            }
        }
    }

    /**
     * Dispatches on the runtime type: Show goes to the show DAO, Episode to the episode DAO, and
     * any other Identifiable throws IllegalArgumentException naming its class. A null entity
     * matches neither test and fails when its class is read.
     */
    public <T extends Identifiable> void save(T entity) {
        if (entity instanceof Show) {
            mShowDao.save((Show) entity);
        } else if (entity instanceof Episode) {
            mEpisodeDao.save((Episode) entity);
        } else {
            throw new IllegalArgumentException(entity.getClass().getSimpleName() + " is not supported!");
        }
    }

    /**
     * The category title is the key stored in the mapping table, and the episode DAO is passed
     * along for the episodes themselves.
     */
    public void saveCategorisedEpisodes(EpisodeCategories.EpisodeCategory category, List<Episode> entities) {
        mCategorisedEpisodeIDDao.saveEntities(category.getTitle(),entities,mEpisodeDao);
    }

    public void saveIndexedShows(String alphabet, List<Show> entities) {
        mIndexedShowDao.saveEntities(alphabet,entities,mShowDao);
    }

    /**
     * Writes only the (alphabet, showID) pair to the index table; no show row is written here.
     */
    public void saveIndexedShows(String alphabet, String showID) {
        mIndexedShowDao.save(Pair.create(alphabet,showID));
    }

    /**
     * One row is written per pair, with the pair's id as the genre and mShowID as the show id.
     */
    public void saveGenres(List<GenreShowIdPair> entities) {
        for (GenreShowIdPair genre : entities) {
            saveGenre(genre.id, genre.mShowID);
        }
    }

    public void saveGenre(String genre, String showID) {
        mGenreDao.save(Pair.create(genre,showID));
    }

    public void saveGenre(Pair<String, String> pair) {
        mGenreDao.save(pair);
    }

    public void saveEpisodsOfShowsUpdateTimeStamp(String showID, long timestamp) {
        TimeStampEpisodesOfShow timeStampEntry = new TimeStampEpisodesOfShow(showID,timestamp);
        mTimeStampEpisodesOfShowDao.save(timeStampEntry);
    }

    /**
     * Returns 0 both for a null showID and for a show with no stored entry, so 0 means that no
     * timestamp has been recorded.
     */
    public long getEpisodsOfShowUpdateTimeStamp(String showID) {
        if (showID != null) {
            TimeStampEpisodesOfShow timeStampEntry = mTimeStampEpisodesOfShowDao.get(showID);
            return timeStampEntry != null ? timeStampEntry.mTimeStamp : 0;
        } else {
            return 0;
        }
    }

    public List<TimeStampEpisodesOfShow> getAllEpisodsOfShowsUpdateTimeStamp() {
        return mTimeStampEpisodesOfShowDao.getAll();
    }

    public List<Episode> getAllEpisodes() {
        return mEpisodeDao.getAll();
    }

    public List<Episode> getEpisodesByCategory(EpisodeCategories.EpisodeCategory category) {
        return mCategorisedEpisodeIDDao.getEntities(category.getTitle(),mEpisodeDao);
    }

    public Episode getEpisodeByID(String id) {
        return mEpisodeDao.get(id);
    }

    public ArrayList<Episode> getEpisodesByShowID(String showId) {
        return mEpisodeDao.getAllEpisodesByShowID(showId);
    }

    public ArrayList<Episode> getEpisodesByShowID(String showId, String limit) {
        return mEpisodeDao.getEpisodesByShowID(showId, limit);
    }

    public void deleteAllEpisodes() {
        mEpisodeDao.deleteAll();
    }

    public void deleteAllUnmappedEpisodes(String timestampOfLastModification) {
        mEpisodeDao.deleteUnmappedEpisodes(timestampOfLastModification);
    }

    /**
     * Loads every episode into memory and deletes, one at a time, each whose showId is not in
     * showIDs, so an empty set deletes all episodes. For example, with showIDs {"a"}, episodes of
     * show "b" are removed and those of "a" are kept.
     */
    public void deleteAllEpisodesWithoutShowReferences(Set<String> showIDs) {
        List<Episode> allEpisodes = getAllEpisodes();
        for (Episode episode : allEpisodes){
            if (!showIDs.contains(episode.showId)) {
                mEpisodeDao.delete(episode);
            }
        }
    }

    public void deleteAllCategoryEpisodeMapping() {
        mCategorisedEpisodeIDDao.deleteAllPairKeys();
    }

    public void deleteAllCategoryEpisodeMappingOfCategory(EpisodeCategories.EpisodeCategory category) {
        mCategorisedEpisodeIDDao.deleteAllPairKeysOfID(category.getTitle());
    }

    public List<Show> getAllShows() {
        return mShowDao.getAll();
    }

    public void deleteAllShows() {
        mShowDao.deleteAll();
    }

    public void deleteAllGenres() {
        mGenreDao.deleteAllPairKeys();
    }

    public Show getShowByID(String id) {
        return mShowDao.get(id);
    }

    /**
     * The show DAO is passed in so that the stored show ids come back as Show objects, grouped
     * under their index key.
     */
    public HashMap<String,List<Show>> getIndexedShows() {
        return mIndexedShowDao.getIndexedShows(mShowDao);
    }

    public List<Show> getShowsByKeyword(String query) {
        return mShowDao.getListSearch(query);
    }

    public List<String> getAllShowGenres() {
        return mGenreDao.getAllUniqueGenres();
    }

    public List<Show> getShowsByGenre(String genre) {
        return mGenreDao.getEntities(genre,mShowDao);
    }

}
