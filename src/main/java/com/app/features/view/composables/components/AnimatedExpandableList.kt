/*
 * Builds collapsible list sections in which each row pairs a header and a child body, and tapping
 * a header flips whether its body is shown. AnimatedExpandableList lays the pairs out in a lazy
 * column and keeps each row's expanded flag in the view model's screenMap, keyed by row index.
 * Each header receives a click callback that toggles that flag. WorkbookInfoAnimatedList supplies
 * six workbook sections: the first three have an empty body, and the last three show a description
 * text.
 */
package com.app.features.view.composables.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.app.R
import com.app.core.extension.findActivity
import com.app.features.view.composables.items.WorkbookChildItem
import com.app.features.view.composables.items.WorkoutInfoItem
import com.app.features.viewModel.AnimatedExpandableListViewModel

/**
 * Takes pairs of composables: the first is the header and gets the toggle callback to attach to
 * its click, and the second is the body passed to AnimatedExpandableItem. By default the view
 * model is taken from the activity found through the context, so every call that relies on this
 * default shares one screenMap and therefore the same index keys.
 */
@Composable
fun AnimatedExpandableList(
    modifier:Modifier,
    listItemComposables: List<Pair<@Composable (() -> Unit) -> Unit, @Composable () -> Unit>>,
    model: AnimatedExpandableListViewModel = viewModel(LocalContext.current.findActivity() as ViewModelStoreOwner)
){
    LazyColumn(
        modifier = modifier
    ) {
        // The index i is the key into screenMap, so expansion state belongs to a position, not to
        // an item. Reordering or inserting pairs moves the stored flags onto different rows.
        itemsIndexed(
            listItemComposables
        ) { i, pair ->
            AnimatedExpandableItem(
                modifier = Modifier,
                headerComposable = {
                    pair.first {
                        // Reading and writing the map is only safe when screenMap already holds at
                        // least one entry, because values.first() throws on an empty map.
                        if (model.screenMap[i] != null) {
                            // A row with a stored flag has that flag negated, so repeated taps
                            // alternate between expanded and collapsed.
                            model.screenMap[i] = !model.screenMap[i]!!
                        }
                        else {
                            // A row not yet in the map shows the first stored value, through the
                            // fallback on isExpanded. Storing its negation makes the first tap
                            // flip what is on screen. For example, if the first value is false,
                            // the row shows collapsed, and the tap stores true and expands it.
                            model.screenMap[i] = !model.screenMap.values.first()
                        }
                    }
                },
                childComposable = {
                    pair.second()
                },
                isExpanded = model.screenMap[i]  ?: model.screenMap.values.first()
            )
        }
    }
}

/**
 * Supplies six sections to AnimatedExpandableList. Their index-based state comes from the
 * activity-scoped view model.
 */
@Composable
fun WorkbookInfoAnimatedList() {
    // Titles are resolved from string resources on every composition, and their order sets the
    // section order. There are six of them, read at indices 0 to 5.
    val titleIds = arrayOf(
        LocalContext.current.getString(R.string.workbook_title_1),
        LocalContext.current.getString(R.string.workbook_title_2),
        LocalContext.current.getString(R.string.workbook_title_3),
        LocalContext.current.getString(R.string.workbook_title_4),
        LocalContext.current.getString(R.string.workbook_title_5),
        LocalContext.current.getString(R.string.workbook_title_6),
    ).toList()
    // These entries match titleIds by position. Only indices 3 to 5 are read, through i + 3 in the
    // loop below.
    val descriptionIds = listOf(
        "" ,
        "" ,
        "",
        "Imagine the difficulties in your life as if they were knots: at the heart of the knot is the limiting decision and the surrounding threads are the negative emotions.  You’ve already started to unpick the threads by letting go of negative emotions.  Now, you’re ready to get to the nub of the problem, the limiting decisions.  \n\nLimiting decisions are strongly held beliefs that arise for good reason but are inherently untrue and unhelpful when we hold on to them long term.   If you were to put them in sentence form, some examples may be: “I’m not good enough” or “I’m not in control” or “I don’t trust anyone”, or they could be more specific to a particular problem, like “I can’t stop eating” or “I’m not motivated to exercise”.",
        "1. Each session lasts for 20 to 30 minutes. Try to listen to the recordings at least for the first time in the order in which they are presented. Start with Relax & Recharge, to ease yourself in gently before methodically working through the other tracks and finishing with Super Charge Your Self Esteem & Self Confidence. \n\n2. There is no hard and fast rule as to how many sessions you go through in one sitting, just be aware of how you’re feeling. Sometimes its good to do a lot in one go and sometimes its better to a couple of sessions and then leave it for a day or so before moving on. \n\n3. Complete the three sections of the workbook in as much detail as possible and return to it as frequently as possible. It will help you focus on your beliefs about the past and your dreams for the future - and it’s a great way to track your progress You can either complete the whole of this workbook prior to listening to the audio tracks – or you can fill in the relevant section before or after listening to each section. Your answers should be truthful. But don’t give too much thought to the process: answer as spontaneously as possible. \n\n4. Sometimes people are concerned about accessing the right memory. Trust that your unconscious mind will provide you with exactly the right scenario or sensation at the right time – and stay with that first thought or memory, even if it seems a little strange or even absurd. To be honest, it doesn’t matter whether the memory is real or not. What’s most important is that your brain has something to focus on which will allow you to gain the necessary insights to let go of the emotion or limiting decision/belief. \n\n5. Repeat the exercises on negative emotions and limiting beliefs until you can: \uf0b7 remember past events without feeling the old emotions \uf0b7 experience events which might have triggered unnecessary negative emotion, with calm, confidence and understanding.",
        "How do you experience the five most common negative emotions? This is an opportunity for you to explore which are the most damaging in your life – and how they affect you. Write down under each heading whether this particular negative emotion affects you on a regular basis. If so, what makes you feel this emotion? And what is it costing you? Fill in the first three questions of each section immediately before listening to the relevant track. The final question is best completed after you have experienced the corresponding hypnotherapy track."
    )
    // One modifier is shared by all six headers, so each header gets the same full width and the
    // same divider.
    val defaultHeaderModifier = Modifier
        .fillMaxWidth()
        .drawBehind {
            // Both end points use y = size.height, so the line runs along the bottom edge of the
            // header. It is drawn behind the content at a width of 1 pixel.
            drawLine(
                color = Color.LightGray,
                start = Offset(0f, size.height),
                end = Offset(size.width, size.height),
                strokeWidth = 1f
            )
        }
    // The list is mutable so that apply can add to it. repeat(3) runs with i = 0, 1 and 2 and adds
    // the sections for indices 3, 4 and 5. For example, i = 1 pairs titleIds[4] with
    // descriptionIds[4], which gives six pairs in order.
    AnimatedExpandableList(
        modifier = Modifier
            .fillMaxWidth(),
        listItemComposables = mutableListOf<Pair<@Composable (() -> Unit) -> Unit, @Composable () -> Unit>>(
            Pair(
                first = { click ->
                    WorkoutInfoItem(defaultHeaderModifier, titleIds[0], click)
                },
                second = {}
            ),
            Pair(
                first = { click ->
                    WorkoutInfoItem(defaultHeaderModifier, titleIds[1], click)
                },
                second = { }
            ),
            Pair(
                first = { click ->
                    WorkoutInfoItem(defaultHeaderModifier, titleIds[2], click)
                },
                second = { }
            ),
        ).apply {
            // The last three sections also show a description below their header
            repeat(3) { i ->
                add(
                    Pair(
                        first = { click ->
                            WorkoutInfoItem(defaultHeaderModifier, titleIds[i + 3], click)
                        },
                        second = {
                            WorkbookChildItem(
                                modifier = Modifier.fillMaxWidth(),
                                description = descriptionIds[i + 3],
                            )
                        }
                    )
                )
            }
        }
    )
}
