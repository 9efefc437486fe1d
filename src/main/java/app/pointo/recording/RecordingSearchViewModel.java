package app.pointo.recording;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import app.pointo.db.AppDatabase;
import app.pointo.db.Recording;
import app.pointo.db.RecordingDao;
import app.pointo.db.RecordingRepository;

public class RecordingSearchViewModel extends ViewModel {
    public LiveData<PagedList<Recording>> results;
    private MutableLiveData<String> queryLive = new MutableLiveData<>();

    private RecordingRepository searchDao;
    private RecordingDao recordingDao;
    private final PagedList.Config pagingConfig = new PagedList.Config.Builder()
            .setEnablePlaceholders(true)
            .setPrefetchDistance(50)
            .setPageSize(50)
            .build();

    public void init(Context context) {
        AppDatabase db = AppDatabase.getInstance(context);
        recordingDao = db.getRecordingDao();
        searchDao = db.getSearchDao();
        results = Transformations.switchMap(queryLive, query -> search(query));

    }

    /**
     * query must not be null. A blank or whitespace-only query lists every recording. Otherwise
     * each whitespace-separated term becomes a prefix term joined with OR, so "sun beach" gives
     * "sun* OR beach*". Double quotes count as spaces: an unbalanced one would make the MATCH
     * expression malformed, and the query would throw.
     */
    private LiveData<PagedList<Recording>> search(String query) {
        query = query.replace('"', ' ').trim();
        LivePagedListBuilder builder;
        if (query.isEmpty()) {
            builder = new LivePagedListBuilder<>(recordingDao.getPagingFactory(), pagingConfig);
        }
        else {
            // Full text match on any of the terms as a prefix
            String[] terms = query.split("\\s+");
            StringBuilder matchStatement = new StringBuilder();
            for (String term: terms) {
                if (matchStatement.length() > 0) {
                    matchStatement.append(" OR ");
                }
                matchStatement.append(term).append("*");
            }

            builder = new LivePagedListBuilder<>(searchDao.searchByTags(matchStatement.toString()), pagingConfig);
        }

        return builder.build();
    }

    public void setQuery(String query) {
        queryLive.setValue(query);
    }
}
