/*
 * Runs the workbook as a pager with one question per page. The question list fixes both the page
 * count and the number of answer fields per page. Answers are held in MutableStates, which start
 * from AppPreferences and are written back on every change. The pager cannot be swiped. Only the
 * Continue button advances, and only once every field on the page is filled; on the last page it
 * opens WorkbookFinish.
 */
package com.app.features.view.composables.screens

import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.app.R
import com.app.core.extension.makeToast
import com.app.core.extension.onBackPressed
import com.app.core.extension.topPadding
import com.app.features.model.QuestionItem
import com.app.features.util.AppPreferences
import com.app.features.util.TopBarManager
import com.app.features.view.composables.components.BackgroundImage
import com.app.features.view.composables.destinations.WorkbookFinishDestination
import com.app.features.view.composables.items.ExerciseFiveAnswer
import com.app.features.view.composables.items.ExerciseThreeAnswer
import com.app.features.view.composables.navigation.MainNavGraph
import com.app.ui.theme.primaryBright
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import kotlinx.coroutines.launch
import unnamed.LocalDim

/** The workbook questions in order, each with the number of answer fields it asks for (3 or 5). */
private val workbookQuestions = listOf(
    QuestionItem("Which negative emotions affect you on a regular basis? Write down the five that affect you most.") to 5,
    QuestionItem("Take the negative emotion that affects you most. 1: What makes you feel it? 2: How do you notice it in your body and in what you do? 3: What is it costing you?") to 3,
    QuestionItem("Write down three limiting decisions you hold about yourself, each as a sentence (for example \"I'm not good enough\").") to 3,
    QuestionItem("After listening to the sessions: write down five things you now think, feel or do differently.") to 5,
)

/**
 * One question per page. Every answer is kept in AppPreferences as it is typed, so the workbook
 * can be left and taken up again. A page is only left once all its fields hold an answer; after
 * the last page WorkbookFinish opens.
 */
@MainNavGraph
@Composable
fun WorkbookExerciseScreen(navigator: DestinationsNavigator) {
    val context = LocalContext.current
    val backDispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    val coroutineScope = rememberCoroutineScope()
    // The page count comes from the question list, so adding a question adds a page.
    val pagerState = rememberPagerState(pageCount = { workbookQuestions.size })
    // Remembered for this composition: one state per field, starting from the stored answer at
    // (page, field). For example, page 1 asks for 3 fields, so it reads getWorkbookAnswer(1, 0)
    // through (1, 2).
    val answers = remember {
        workbookQuestions.mapIndexed { page, (_, count) ->
            List(count) { field -> mutableStateOf(AppPreferences.getWorkbookAnswer(page, field)) }
        }
    }

    TopBarManager.SetupTopBar(
        title = context.getString(R.string.workbook),
        navigationIconResId = R.drawable.ic_back,
        onNavigationIconClick = { navigator.onBackPressed(backDispatcher) }
    )

    Box(Modifier.fillMaxSize().background(primaryBright).topPadding().imePadding()) {
        BackgroundImage()
        Column(Modifier.fillMaxSize()) {
            // Swiping is disabled so a page cannot be left with empty fields; only the button
            // below moves the pager.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxWidth().weight(1f),
                userScrollEnabled = false,
                verticalAlignment = Alignment.Top
            ) { page ->
                val fields = answers[page]
                // Updates the on-screen state and stores the text immediately, so leaving mid-page
                // loses nothing already typed.
                val onChange = { field: Int, text: String ->
                    fields[field].value = text
                    AppPreferences.setWorkbookAnswer(page, field, text)
                }
                // The field count chooses the layout, and any count other than 3 takes the
                // five-field branch. That branch reads fields[0] through fields[4], so it needs at
                // least five states.
                if (fields.size == 3) {
                    ExerciseThreeAnswer(
                        modifier = Modifier,
                        questionItem = workbookQuestions[page].first,
                        input1 = fields[0].value,
                        input2 = fields[1].value,
                        input3 = fields[2].value,
                        onAnswerOneListener = { onChange(0, it) },
                        onAnswerTwoListener = { onChange(1, it) },
                        onAnswerThreeListener = { onChange(2, it) }
                    )
                } else {
                    ExerciseFiveAnswer(
                        modifier = Modifier,
                        questionItem = workbookQuestions[page].first,
                        input1 = fields[0].value,
                        input2 = fields[1].value,
                        input3 = fields[2].value,
                        input4 = fields[3].value,
                        input5 = fields[4].value,
                        onInputOneChange = { onChange(0, it) },
                        onInputTwoChange = { onChange(1, it) },
                        onInputThreeChange = { onChange(2, it) },
                        onInputFourChange = { onChange(3, it) },
                        onInputFiveChange = { onChange(4, it) }
                    )
                }
            }
            // Works on the page currently shown. The check uses isEmpty, so an answer of only
            // spaces counts as filled.
            Button(
                onClick = {
                    val page = pagerState.currentPage
                    if (answers[page].any { it.value.isEmpty() }) {
                        context.makeToast(context.getString(R.string.insert_answer))
                    } else if (page < workbookQuestions.lastIndex) {
                        // The page animation is a suspend call, so it runs in the composition's
                        // scope.
                        coroutineScope.launch { pagerState.animateScrollToPage(page + 1) }
                    } else {
                        navigator.navigate(WorkbookFinishDestination)
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .padding(horizontal = LocalDim.current.dimens_16, vertical = 0.dp),
                shape = RoundedCornerShape(LocalDim.current.dimens_14),
                colors = ButtonDefaults.buttonColors(primaryBright)
            ) {
                Text(
                    text = stringResource(R.string.continuee),
                    style = MaterialTheme.typography.labelLarge,
                    color = Color.White
                )
            }
            Spacer(Modifier.height(16.dp))
        }
    }
}
