// The page of one question. Java hands each question over with loadExercice(json) and the page
// tells Java what the user does through itooch:// addresses, which ExerciseWebViewClient reads.
var WORDS = {
  fr: { validate: 'Valider', hint: 'Indice', solution: 'Correction', right: 'Bravo !', timeout: 'Temps écoulé !' },
  en: { validate: 'Check', hint: 'Hint', solution: 'Solution', right: 'Well done!', timeout: 'Time is up!' }
};
var words = WORDS.fr;
var current = null;
var answered = false;
var hardKeyboard = false;

function $(id) { return document.getElementById(id); }
function show(element, visible) { element.classList.toggle('hidden', !visible); }
function go(url) { window.location = url; }
// Values go through the address percent-encoded; '_' ends a value, since Java drops its last
// character. The engine passes '_' on as it is, where it would turn '|' into %7C.
function send(prefix, value) { go(prefix + encodeURIComponent(value) + '_'); }

function zoom(image) { go('itooch://image/zoom/' + encodeURIComponent(image.getAttribute('data-path'))); }
function playMedia(button) {
  var path = button.getAttribute('data-path');
  go((button.classList.contains('playing') ? 'itooch://audio/pause' : 'itooch://audio/play') + encodeURIComponent(path));
  button.classList.toggle('playing');
}
function speak(part) { go('itooch://text-to-speech/' + part); }

function setImage(image, path) {
  show(image, !!path);
  if (path) { image.src = 'file://' + path; image.setAttribute('data-path', path); }
}
function setMedia(button, path) {
  show(button, !!path);
  if (path) { button.setAttribute('data-path', path); button.classList.remove('playing'); }
}

function loadExercice(data) {
  current = data;
  answered = false;
  words = WORDS[data.language] || WORDS.fr;
  if (data.clearContext) {
    $('questions').innerHTML = '';
    $('exerciceLabel').innerHTML = data.exerciceLabel || '';
    setImage($('exerciceImage'), data.exerciceImage);
    setMedia($('exerciceMedia'), data.exerciceMedia);
  } else if ($('questionLabel').innerHTML) {
    // A sequence keeps its earlier questions above the new one.
    var done = document.createElement('p');
    done.innerHTML = $('questionLabel').innerHTML + ' — ' + $('feedback').innerHTML;
    $('questions').appendChild(done);
  }
  document.body.classList.remove('answered');
  $('questionLabel').innerHTML = data.questionLabel || '';
  setImage($('questionImage'), data.questionImage);
  setMedia($('questionMedia'), data.questionMedia);
  $('feedback').innerHTML = '';
  show($('solution'), false);
  $('hint').textContent = words.hint;
  show($('hint'), !!data.hasHint);
  $('validate').textContent = words.validate;

  var choices = $('choices');
  choices.innerHTML = '';
  (data.choices || []).forEach(function (choice, index) {
    var button = document.createElement('button');
    button.className = 'choice';
    button.textContent = String.fromCharCode(65 + index) + '. ' + choice;
    button.onclick = function () { choose(index); };
    choices.appendChild(button);
  });

  $('selections').innerHTML = data.selections || '';
  Array.prototype.forEach.call(document.querySelectorAll('#selections .selectable'), function (word) {
    word.onclick = function () { if (!answered) word.classList.toggle('selected'); };
  });

  var answer = $('answer');
  answer.value = '';
  answer.className = '';
  answer.disabled = false;
  // Digits come from the app's own decimal keyboard, text from the system keyboard.
  answer.readOnly = data.input === 'number';
  answer.onfocus = function () {
    // With a hardware keyboard the field takes the keys itself.
    if (answered || (hardKeyboard && data.input !== 'number')) return;
    go(data.input === 'number' ? 'itooch://keyboard/numeric/show' : 'itooch://keyboard/show');
  };
  answer.onkeydown = function (event) { if (event.keyCode === 13) submitFreeAnswer(); };
  show($('free'), !!data.input);
  show($('validate'), !!data.input || !!data.selections);

  waitExerciceFinishLoading(false);
  window.scrollTo(0, 0);
  go('itooch://loadExercice/finished');
}

function choose(index) {
  if (answered) return;
  var buttons = document.querySelectorAll('#choices .choice');
  buttons[current.rightChoice].classList.add('right');
  if (index !== current.rightChoice) buttons[index].classList.add('wrong');
  $('feedback').innerHTML = index === current.rightChoice ? words.right : '';
  go('itooch://question/answer/' + (index === current.rightChoice));
}

function validate() {
  if (current.selections) {
    if (answered) return;
    var right = true;
    Array.prototype.forEach.call(document.querySelectorAll('#selections .selectable'), function (word) {
      if (word.classList.contains('right') !== word.classList.contains('selected')) right = false;
    });
    document.body.classList.add('answered');
    $('feedback').innerHTML = right ? words.right : '';
    go('itooch://question/answer/' + right);
  } else {
    submitFreeAnswer();
  }
}

// Java checks a free answer and calls markFreeAnswer with the outcome.
function submitFreeAnswer() {
  if (answered || !current || !current.input) return;
  $('answer').blur();
  send('itooch://question/answer/', $('answer').value);
}

function markFreeAnswer(right, solution) {
  $('answer').className = right ? 'right' : 'wrong';
  $('feedback').innerHTML = right ? words.right : solution;
}

function disableAnswer() {
  answered = true;
  $('answer').disabled = true;
  document.body.classList.add('answered');
}

function showSolutionButton(language) {
  $('solution').textContent = (WORDS[language] || words).solution;
  show($('solution'), true);
}

function waitExerciceFinishLoading(waiting) {
  show($('waiting'), waiting);
  show($('question'), !waiting);
}

function timeout() {
  if (answered || !current) return;
  $('feedback').innerHTML = words.timeout;
  if (current.input) submitFreeAnswer();
  else go('itooch://question/answer/false');
}

function setFreeAnswerFieldValue(value) { $('answer').value = value; }
function getAnswerFieldValue() { send('itooch://answer-field/', $('answer').value); }
function setHardkeyboard(hidden) { hardKeyboard = hidden; }
function setLandscape(landscape) { document.body.classList.toggle('landscape', landscape); }

// Leaves room under the field for the keyboard that Java shows, and takes it back.
function scrollToFreeAnswerField(direction, keyboardHeight, viewHeight) {
  document.body.style.paddingBottom = direction === 'up' ? keyboardHeight + 'px' : '0';
  if (direction === 'up') {
    var field = $('answer').getBoundingClientRect();
    window.scrollBy(0, Math.max(0, field.bottom - (viewHeight - keyboardHeight)));
  }
}

// The joker of a multiple choice takes away half of the wrong answers.
function jokerMultipleChoice() {
  var buttons = document.querySelectorAll('#choices .choice');
  var wrong = [];
  for (var i = 0; i < buttons.length; i++) if (i !== current.rightChoice) wrong.push(buttons[i]);
  wrong.slice(0, Math.ceil(wrong.length / 2)).forEach(function (button) { button.disabled = true; show(button, false); });
}

// The joker of a text selection selects one of the right words.
function jokerTextSelection() {
  var word = document.querySelector('#selections .selectable.right:not(.selected)');
  if (word) word.classList.add('selected');
}

function audioProgress(id, seconds) {
  Array.prototype.forEach.call(document.querySelectorAll('[data-path]'), function (button) {
    if (button.getAttribute('data-path') === id && button.tagName === 'BUTTON') button.textContent = '⏸ ' + Math.floor(seconds) + ' s';
  });
}
function audioFinish(id) {
  Array.prototype.forEach.call(document.querySelectorAll('button[data-path]'), function (button) {
    if (button.getAttribute('data-path') === id) { button.textContent = '▶'; button.classList.remove('playing'); }
  });
}
