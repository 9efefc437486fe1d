/*
 * Declares challenge_status access: live and one-shot reads of every row, lookup by name, insert
 * and update.
 */
package app.pointo.db;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface ChallengeStatusDao {
    LiveData<List<ChallengeStatus>> observeAll();

    ChallengeStatus findByName(String name);

    List<ChallengeStatus> getAll();

    void insert(ChallengeStatus userData);

    void update(ChallengeStatus userData);
}
